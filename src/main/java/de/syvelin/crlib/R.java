package de.syvelin.crlib;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f070000;
        public static final int grey=0x7f070001;
        public static final int white=0x7f070002;
    }
    public static final class drawable {
        public static final int background_fantasy=0x7f020000;
        public static final int background_normal=0x7f020001;
        public static final int background_scifi=0x7f020002;
        public static final int detail_buttons=0x7f020003;
        public static final int detail_buttons_color=0x7f020004;
        public static final int doubletap=0x7f020005;
        public static final int flick=0x7f020006;
        public static final int hold=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int iconbr=0x7f020009;
        public static final int logo_vela=0x7f02000a;
        public static final int longclick=0x7f02000b;
        public static final int pinch=0x7f02000c;
        public static final int splashscreen=0x7f02000d;
    }
    public static final class array {
        public static final int animSpeed=0x7f060001;
        public static final int animSpeedValues=0x7f060002;
        public static final int control=0x7f060003;
        public static final int controlValues=0x7f060004;
        public static final int shelfs=0x7f060000;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f09001e;
        public static final int OkButton=0x7f090027;
        public static final int author=0x7f090006;
        public static final int buttonStarten=0x7f090008;
        public static final int buttonWeiterlesen=0x7f090009;
        public static final int by=0x7f090005;
        public static final int checkBoxRemember=0x7f090002;
        public static final int coloring=0x7f09000c;
        public static final int coloringText=0x7f09000b;
        public static final int content=0x7f090028;
        public static final int description=0x7f09000a;
        public static final int dialog_cb=0x7f090026;
        public static final int doubletap=0x7f090024;
        public static final int drawings=0x7f09000e;
        public static final int drawingsText=0x7f09000d;
        public static final int editEmailAddress=0x7f090000;
        public static final int editPassword=0x7f090001;
        public static final int flick=0x7f090021;
        public static final int fr_linlay=0x7f090020;
        public static final int gallery=0x7f09001b;
        public static final int genre=0x7f09001a;
        public static final int genreText=0x7f090019;
        public static final int hold=0x7f090023;
        public static final int imagecover=0x7f090007;
        public static final int inking=0x7f090010;
        public static final int inkingText=0x7f09000f;
        public static final int linearlayoutbook=0x7f090003;
        public static final int logo=0x7f09001d;
        public static final int longclick=0x7f090025;
        public static final int menuEnablePageChange=0x7f09002d;
        public static final int menuExplanation=0x7f090030;
        public static final int menuImpressum=0x7f09002f;
        public static final int menuPageselect=0x7f09002c;
        public static final int menuSettings=0x7f09002e;
        public static final int pageAnimationView=0x7f090029;
        public static final int pinch=0x7f090022;
        public static final int publisher=0x7f090012;
        public static final int publisherText=0x7f090011;
        public static final int scrollView1=0x7f09001f;
        public static final int series=0x7f090014;
        public static final int seriesText=0x7f090013;
        public static final int splashimage=0x7f09002b;
        public static final int textadaption=0x7f090016;
        public static final int textadaptionText=0x7f090015;
        public static final int title=0x7f090004;
        public static final int translator=0x7f090018;
        public static final int translatorText=0x7f090017;
        public static final int tv_desc=0x7f09002a;
        public static final int version=0x7f09001c;
    }
    public static final class layout {
        public static final int authenticate=0x7f030000;
        public static final int bookshelf=0x7f030001;
        public static final int detail=0x7f030002;
        public static final int dialogpage=0x7f030003;
        public static final int downloaderror=0x7f030004;
        public static final int explanation=0x7f030005;
        public static final int firstread=0x7f030006;
        public static final int impressum=0x7f030007;
        public static final int main=0x7f030008;
        public static final int pageanimation=0x7f030009;
        public static final int sdreaderror=0x7f03000a;
        public static final int settings=0x7f03000b;
        public static final int splashscreen=0x7f03000c;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
        public static final int menushelf=0x7f080001;
    }
    public static final class raw {
        public static final int comicexport=0x7f040000;
    }
    public static final class string {
        public static final int PageCount=0x7f05000a;
        public static final int SDReaderror=0x7f05004b;
        public static final int SDSpaceError=0x7f05004c;
        public static final int ServiceAdress=0x7f05000c;
        public static final int adjustTransparency=0x7f050046;
        public static final int animation=0x7f05004e;
        public static final int animationspeed=0x7f05001a;
        public static final int app_name=0x7f050008;
        public static final int author=0x7f050025;
        public static final int bookId=0x7f050009;
        public static final int by=0x7f05002d;
        public static final int cancel=0x7f050044;
        public static final int close=0x7f050057;
        public static final int coloring=0x7f05002e;
        public static final int continueread=0x7f05004d;
        public static final int control=0x7f050055;
        public static final int description=0x7f05002f;
        public static final int detail=0x7f050022;
        public static final int dialog_cb_text=0x7f050058;
        public static final int doubletap=0x7f05003b;
        public static final int doubletapTitle=0x7f05003c;
        public static final int downloaderror=0x7f050048;
        public static final int drag=0x7f050039;
        public static final int dragTitle=0x7f05003a;
        public static final int drawings=0x7f05003f;
        public static final int email=0x7f05003e;
        public static final int end=0x7f050049;
        public static final int explanation=0x7f05003d;
        public static final int fast=0x7f050051;
        public static final int flick=0x7f050035;
        public static final int flickTitle=0x7f050036;
        public static final int genre=0x7f050026;
        public static final int infoWlan=0x7f050042;
        public static final int inking=0x7f050030;
        public static final int loadPictures=0x7f050043;
        public static final int loading=0x7f05002b;
        public static final int loadingData=0x7f050045;
        public static final int loadingImages=0x7f050047;
        public static final int loadingunsuccessful=0x7f05002c;
        public static final int login_button_cancel=0x7f050006;
        public static final int login_button_login=0x7f050005;
        public static final int login_dialog_emailAddress=0x7f050002;
        public static final int login_dialog_intro=0x7f050001;
        public static final int login_dialog_password=0x7f050003;
        public static final int login_dialog_remember=0x7f050004;
        public static final int login_dialog_title=0x7f050000;
        public static final int longclick=0x7f050010;
        public static final int longclickTitle=0x7f050011;
        public static final int menuBack=0x7f050013;
        public static final int menuEnablePageChange=0x7f050019;
        public static final int menuExplanation=0x7f050017;
        public static final int menuFavorite=0x7f050016;
        public static final int menuImpressum=0x7f050018;
        public static final int menuPageselect=0x7f050014;
        public static final int menuSettings=0x7f050015;
        public static final int no=0x7f050021;
        public static final int noanim=0x7f050052;
        public static final int noconnection=0x7f050012;
        public static final int packagename=0x7f050007;
        public static final int picinternal=0x7f05000b;
        public static final int picname=0x7f05000d;
        public static final int pleasewait=0x7f05002a;
        public static final int publisher=0x7f050034;
        public static final int read=0x7f05004a;
        public static final int readnow=0x7f050027;
        public static final int series=0x7f050033;
        public static final int servicenamepicturejson=0x7f05000f;
        public static final int shelf=0x7f05001f;
        public static final int shelf_prompt=0x7f05001e;
        public static final int slow=0x7f050050;
        public static final int speed_prompt=0x7f05001d;
        public static final int speedchange=0x7f05004f;
        public static final int subhead=0x7f050024;
        public static final int support=0x7f050028;
        public static final int swipe=0x7f050053;
        public static final int swipeortap=0x7f050056;
        public static final int tabletview=0x7f05001c;
        public static final int tap=0x7f050054;
        public static final int textadaption=0x7f050031;
        public static final int title=0x7f050023;
        public static final int titleInformation=0x7f050041;
        public static final int titlepicid=0x7f05000e;
        public static final int translator=0x7f050032;
        public static final int vela=0x7f050040;
        public static final int version=0x7f050029;
        public static final int wholepages=0x7f05001b;
        public static final int yes=0x7f050020;
        public static final int zoom=0x7f050037;
        public static final int zoomTitle=0x7f050038;
    }
}
