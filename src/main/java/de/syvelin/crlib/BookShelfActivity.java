/*
 * Shows every book from the database as a horizontally scrolling Gallery on a background image and
 * opens DetailActivity for the tapped book. The options menu leads to the settings, imprint and
 * explanation screens. Books are loaded through Loader into the shared MyApplication, and a tap
 * stores the chosen position there with setBook before DetailActivity starts. onResume reloads the
 * books, sets a fresh adapter and applies the saved background, so changes made while away show on
 * return. All sizes are scaled from the display height relative to 800 pixels.
 */
package de.syvelin.crlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.LinearLayout;

import de.syvelin.lib.BookAdapter;
import de.syvelin.lib.Loader;
import de.syvelin.lib.MyApplication;

/*
 * Klasse gibt das Bookshelf aus, mit denen Zugriff auf die ausgewählten Texte gegeben wird, in denen sich die Seiten befinden.
 */

public class BookShelfActivity extends Activity{
	
	/**
	 * Created in code rather than from the layout, and appended to ll in onCreate.
	 */
	private Gallery gallery;	//Bookshelf
	private Loader loader;
	private LinearLayout ll;	//LinearLayout für die UI
	private MyApplication application;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bookshelf);
		
		application =MyApplication.getApplication(getApplicationContext());
		//Bücher blättern
		application.getDbHelper().open();
		loader = new Loader(this);
		application.getDbHelper().close();
		application.setBooks(loader.loadBooks());
		// Resets the selected book and page to the first ones each time the shelf is created.
		application.setBook(0);
		application.setPage(0);
		System.gc();
		ll = (LinearLayout)findViewById(R.id.linearlayoutbook);
		try{
			// A default background; onResume replaces it with the saved choice.
			ll.setBackgroundResource(R.drawable.background_normal); //Setzen des Hintergrundbildes
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		gallery = new Gallery(this); //Erzeugen des Bookshelfs mit aktuellem View
	    gallery.setAdapter(new BookAdapter(this, application.getBooks())); //Adapter wird gesetzt
	    gallery.setOnItemClickListener(bookClickListener); //ClickListener wird gesetzt
	    // The full width; the height is 240 scaled to the screen.
	    gallery.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, scaled(240)));
	    gallery.setSpacing(scaled(0)); //Abstand zwischen Panels
	    gallery.setPadding(scaled(5), scaled(15), scaled(5), scaled(10));	//Abstand zum Rand
	    ll.addView(gallery); //Fügt das Gallery-Objekt der LinearLayout hinzu.
	}
	/**
	 * Maps a size designed for an 800-pixel-tall screen to the current one as dip × heightPixels /
	 * 800, truncated toward zero. With a height of 1280, 240 becomes 384; with 480, 240 becomes
	 * 144 and 5 becomes 3. The height depends on the current orientation.
	 */
	public int scaled(int dip){
		// Skalieren der Größenangaben
		int pixels;
		DisplayMetrics dm;
		float factor;
		Context context = getApplicationContext();
		dm = context.getResources().getDisplayMetrics();
		pixels = dm.heightPixels;				
		//Skalierung in Abhängigkeit der Displayhöhe
		factor = pixels;
		pixels = (int) (dip * factor / 800); 
		
	 return pixels;
	}
	private OnItemClickListener bookClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {	
			// pos follows the book order given to BookAdapter, so it indexes the list in
			// application.getBooks().
			application.setBook(pos);
			
			
			Intent intent = new Intent();
			intent.setClass(BookShelfActivity.this, DetailActivity.class);
			startActivity(intent);
		}
	};
	
	//Wenn die Activity zurufkehrt, wird die ShelfActivty das Aussehen aendern.
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume also runs right after onCreate, so on first display the books are loaded twice;
		// on later returns, it picks up database changes made in other screens.
		application.getDbHelper().open();
		Loader l = new Loader(this);
		application.getDbHelper().close();
		application.setBooks(l.loadBooks());
		gallery.setAdapter(new BookAdapter(this, application.getBooks())); //Neusetzen des Adapters
		
		//Setzt die gespeicherte Bookshelf
		SharedPreferences book_preferences = getSharedPreferences("pref",MODE_PRIVATE);	
		// The stored int is used directly as a drawable resource id. Until a choice is stored, it
		// is the default background of onCreate.
		int bookshelf = book_preferences.getInt("bookshelf", R.drawable.background_normal);
		ll.setBackgroundResource(bookshelf);
	}
	
	//Zurück-Button
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back and still passes the key to super, whose result is returned.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			System.gc();
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	 
	//Menu wird initialisiert
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menushelf, menu); //Menubeschreibungsdatei
	    return super.onCreateOptionsMenu(menu);
	}
	 
	//Hier werden die Menueinträge mit Mehrwert belegt.
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret;
	    // Returns true for the three items handled here; any other item is passed to super.
	    ret = true;
	 
	    if(item.getItemId()==R.id.menuSettings) {
	    	Intent intent = new Intent();
			intent.setClass(BookShelfActivity.this, SettingsActivity.class);
			startActivity(intent);
	    } else if(item.getItemId()==R.id.menuImpressum) {
	      	Intent intent = new Intent();
			intent.setClass(BookShelfActivity.this, ImpressumActivity.class);
			startActivity(intent);		 
	    } else if(item.getItemId()==R.id.menuExplanation) {
	    	Intent intent = new Intent();
			intent.setClass(BookShelfActivity.this, ExplanationActivity.class);
			startActivity(intent);        
	    } else
	      ret = super.onOptionsItemSelected(item);
	 
	    return ret;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
}
