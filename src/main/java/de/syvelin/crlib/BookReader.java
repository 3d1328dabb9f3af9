/*
 * Runs a splash screen and, until the default-preference flag "DwlSuccess" is true, imports the
 * book into the database and downloads its page images and thumbnails before moving on to the
 * detail or shelf screen. onStart picks the route: on the first-run path it checks free space and
 * shows the info dialog, whose load button starts LoadingAsync; otherwise it goes straight on.
 * LoadingAsync parses the book text through Loader, writes the book, its pages and its panels
 * through the application's DbHelper, then fetches each picture through FileHandler. It records a
 * preference flag for each finished step, so a run that stops partway resumes where it left off.
 * The DbHelper is opened and closed around each use, and one ProgressDialog is shared by the
 * dialog button, the task and messageHandler.
 */
package de.syvelin.crlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import de.syvelin.lib.Book;
import de.syvelin.lib.FileHandler;
import de.syvelin.lib.Loader;
import de.syvelin.lib.MyApplication;
import de.syvelin.lib.Page;

import java.io.File;
import java.util.List;

public class BookReader extends Activity {

	/**
	 * Splash bitmap decoded in onCreate; it is recycled only after a successful hand-off in
	 * onPostExecute.
	 */
	private Bitmap bm;
	private ImageView iV;

	private Loader l;

	private Context context;
	/**
	 * Cleared by any touch-down in onTouchEvent, which ends SplashThread's wait loop early.
	 */
	private boolean isRunning = true;
	private Thread SplashThread;

	/**
	 * Created and acquired only on the first-download path of doInBackground, and released on both
	 * its normal and its error exits.
	 */
	private PowerManager.WakeLock mWakeLock;
	private ProgressDialog myProgressDialog;
	private MyApplication application;
	private AlertDialog alert;
	private AlertDialog.Builder alertDialog;

	Toast toast;		//Toaster, um Warnung oder Informeller Text im laufenden Betrieb auszugeben

	// Variables for talking with the Server

	private AsyncTask<String, Void, String> asyncLoader;
	
	/**
	 * Writes one downloaded image or thumbnail, chosen by page index, per call.
	 */
	FileHandler fh = new FileHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashscreen);

		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

		context = getApplicationContext();
		application = MyApplication.getApplication(context);
		// Opened here; onStart closes it again on both of its routes.
		application.getDbHelper().open();
		l = new Loader(this);

		myProgressDialog = new ProgressDialog(this);

		/** AlertDialog  */
		alertDialog = new AlertDialog.Builder(this);		//AlertDialog erzeugen
		alertDialog.setTitle(R.string.titleInformation); 	//Titel setzen
		alertDialog.setMessage(R.string.infoWlan);			//Text setzen

		//Yes-Button
		alertDialog.setNeutralButton(R.string.loadPictures, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				if(isOnline()){
					// The null check means at most one LoadingAsync is started per activity
					// instance, even if the button is pressed again.
					if (asyncLoader == null) {
						asyncLoader = new LoadingAsync().execute("");		//neuer Loader wenn keiner vorhanden ist
					}
					myProgressDialog.show();
				}else{
					// Cancels first so the reused Toast shows the new text at once, then restarts
					// this activity so onStart shows the dialog again.
					toast.cancel();
					toast.setText(getString(R.string.noconnection));
					toast.show();
					Intent restart = new Intent(); // Activity wird neu gestartet
					restart.setClass(BookReader.this, BookReader.class);
					startActivity(restart);
					finish();
				}
			}
		});
		//No-Button
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){	
				finish();
			}
		});

		alert = alertDialog.create(); // Info Dialog

		iV = (ImageView) findViewById(R.id.splashimage);		

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Marks the decoded pixels as purgeable, so the system may free them under memory
		// pressure.
		opt.inPurgeable = true;
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.splashscreen, opt);
		iV.setImageBitmap(bm);
		
		onStart();
		System.gc();

	}

	@Override
	protected void onStart() {
		// The default false means a fresh install always takes the download path.
		Boolean DwlSuccess = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("DwlSuccess", false);

		if(DwlSuccess == false)			// true für Anfangsdownload
		{
			//Hat er genügend Platz?
			if (asyncLoader != null){
				// The import already runs: its progress, tmp file and database stay as they are.
			}else if (sdspace()){
				// Deletes a leftover file named "tmp" in the app-specific external images
				// directory before a new download; if the file is missing, delete just returns
				// false.
				File dir = context.getExternalFilesDir("images");		//Path wird erzeugt
				File file = new File(dir, "tmp");
				file.delete();

				//Dialog
				alert.show();
				// Closed here because doInBackground reopens it on its own thread.
				application.getDbHelper().close();

			}else{
				Intent intent = new Intent();
				intent.setClass(BookReader.this, SDReadErrorActivity.class);
				// The "nospace" action is what SDReadErrorActivity receives when less than 0.1 GiB
				// is free.
				intent.setAction("nospace");
				application.getDbHelper().close();
				startActivity(intent);
				finish();
			}
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(BookReader.this, DetailActivity.class);
			// With exactly one book, its data is loaded into the application and its detail screen
			// opens directly; zero or several books lead to the shelf.
			if(application.getDbHelper().countBooks() == 1){
				Loader l = new Loader(this);
				application.setBooks(l.loadBooks());
			}else{
				intent.setClass(BookReader.this, BookShelfActivity.class);	
			}
			application.getDbHelper().close();		
			startActivity(intent);
			finish();		
		}

		super.onStart();
	}

	/*
	 * Synchronisationsklasse
	 */

	public class LoadingAsync extends AsyncTask<String, Void, String> {

		int bild = 0;
		/**
		 * onPostExecute reads this to decide whether to show the failure toast.
		 */
		boolean success = true;
		boolean qsuccess = true;
		boolean csuccess = true;

		@Override
		protected void onPreExecute() {
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			myProgressDialog.setCancelable(false);
			myProgressDialog.setMessage(context.getResources().getString(R.string.loadingData));	//ändern in Vorbereitung
			// The 0–100 scale is used for the database import; the image phase resets the maximum
			// to the picture count.
			myProgressDialog.setMax(100);
			myProgressDialog.setProgress(0);
			// START THE SPLASH THREAD
			SplashThread = new Thread() {
				@Override
				public void run() {
					try {
						// Waits up to 5000 ms in 100 ms steps (50 iterations); once a touch clears
						// isRunning, the loop ends at its next check.
						int waited = 0;
						// Splash screen will stay visible about 5 seconds 
						while(isRunning && (waited < 5000)) {
							sleep(100);
							if(isRunning) {
								waited += 100;
							}
						}
					} catch(InterruptedException e) {
						// if something goes wrong
					}
				}
			};
			SplashThread.start();

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected String doInBackground(String... arg0) {

			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Boolean DwlSuccess = app_preferences.getBoolean("DwlSuccess", false);
			
			application.getDbHelper().open();
			
			if(DwlSuccess == false)			// true für Anfangsdownload
			{	
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// FULL_WAKE_LOCK keeps the screen and CPU on during the long download;
				// ON_AFTER_RELEASE resets the user-activity timer on release, so the screen stays
				// on a little longer.
				mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag"); 
				mWakeLock.acquire();

			//Parsen des Textfile

				boolean textfileRead = app_preferences.getBoolean("textfileRead", false);
				// This flag makes the database import run only once, so a retry after a failed
				// image download does not parse and write everything again.
				if(textfileRead == false)
				{
					myProgressDialog.setProgress(0);
					Book b = l.parseText();					

					myProgressDialog.setProgress(30);
					List<Page> pagelist = b.getPageList();

					// Old books are deleted first, so the database then holds only the freshly
					// parsed book.
					application.getDbHelper().deleteBooks();									
					application.getDbHelper().createBook(b);
															
					
					//Creation of the Pages
					long pageCount;
					// The returned count bounds both panel loops, which index b.getPageList(), so
					// it must not exceed that list's size.
					pageCount = application.getDbHelper().createPages(pagelist);
					
					myProgressDialog.setProgress(50);
					
					//Creation of VPanels
					int i;
					for(i = 0; i < pageCount; i++){
						application.getDbHelper().createVPanels(b.getPageList().get(i).getvPanelList());					
					}
					myProgressDialog.setProgress(70);
					
					//Creation of HPanels
					for(i = 0; i < pageCount; i++){
						application.getDbHelper().createHPanels(b.getPageList().get(i).gethPanelList());					
					}
					myProgressDialog.setProgress(100);

					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = pref.edit();
					// Committed only after all panels are written; an exception before this point
					// leaves the flag false, so the import repeats.
					editor.putBoolean("textfileRead", true);
					editor.commit();
				}


				//Laden der Bilder
				String picinternal = getString(R.string.picinternal);

				// The string resource "false" selects downloading; any other value skips the image
				// loop entirely.
				if(picinternal.equals("false"))				//true für Internes Lesen der Bilder
				{	  
					//Bilde herunterladen
				    String pageCounter_s = getString(R.string.PageCount);						//Bildanzahl als String auslesen
				    int pageCounter = Integer.parseInt(pageCounter_s);							//In Integer umwandeln
				    // The loop covers indices 0 through pageCounter inclusive, so the maximum is
				    // pageCounter+1. For example, PageCount 20 gives indices 0–20, which is 21
				    // steps, and the final setProgress(21) reaches the maximum.
				    myProgressDialog.setMax(pageCounter+1);
					myProgressDialog.setProgress(0);
					// Goes through messageHandler so that the dialog text is changed on the UI
					// thread.
					messageHandler.sendEmptyMessage(0);

					//Schleife für holen der einzelnen Bilder
					for(int i = 0; i<=pageCounter;i++)      				    
					{
						try
						{
							// The flags "pic"+i and "thumb"+i record each finished download, so a
							// repeated run skips pages already stored.
							String pictureLoaded = "pic" + i;
							boolean pl = app_preferences.getBoolean(pictureLoaded, false);	
							if(pl == false){
								pl = fh.putImageToSDByURL(context, i);
								if(pl == true){
									SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									SharedPreferences.Editor editor = pref.edit();	
									editor.putBoolean(pictureLoaded, true);
									editor.commit();
								}
							}
						}
						catch (Exception e) 
						{
							// Any exception aborts the whole task: the wake lock is released and
							// null makes onPostExecute open DownloadErrorActivity. DwlSuccess
							// stays false, so the next launch resumes. The database is closed too.
							e.printStackTrace();
							mWakeLock.release();
							application.getDbHelper().close();
							return null;
						}

						try
						{
							String thumbLoaded = "thumb" + i;
							boolean thl = app_preferences.getBoolean(thumbLoaded, false);
							if(thl == false){
								thl = fh.putThumbToSDByURL(context, i);	
								if(thl == true){
									SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									SharedPreferences.Editor editor = pref.edit();
									editor.putBoolean(thumbLoaded, true);
									editor.commit();
								}
							}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
							mWakeLock.release();
							application.getDbHelper().close();
							return null;
						}						
						// Advances only after both the picture and the thumbnail for index i have
						// been handled.
						myProgressDialog.setProgress(i+1);
					} //Ende for
				}

				mWakeLock.release();

			}

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = pref.edit();
			// Reached on every non-aborted run; it overwrites any existing animPref with "500" and
			// marks the download complete, so later launches skip this task.
			editor.putString("animPref", "500");
			editor.putBoolean("DwlSuccess", true);
			editor.commit();

			application.getDbHelper().close();
			return "done";
		}


		@Override
		protected void onPostExecute(String result) {

			// Any exception thrown while dismissing is ignored, so the routing below still
			// happens.
			try {
				alert.dismiss();
				myProgressDialog.dismiss();
			} catch (Exception e) {
				// nothing
			}
			// A null result only comes from the abort paths in doInBackground.
			if (result == null) {
				Intent i = new Intent();
				i.setClass(BookReader.this, DownloadErrorActivity.class);
				startActivity(i);
				finish();
			} else {
				if (!success) {
					Toast.makeText(BookReader.this, R.string.loadingunsuccessful, 2000).show();
				}

				Intent intent = new Intent();
				intent.setClass(BookReader.this, DetailActivity.class);

				// Uses the same routing as onStart: a single book opens its detail screen, and
				// anything else opens the shelf.
				application.getDbHelper().open();
				if(application.getDbHelper().countBooks() == 1){
					Loader l = new Loader(BookReader.this);
					application.setBooks(l.loadBooks());
				}else{
					intent.setClass(BookReader.this, BookShelfActivity.class);	
				}
				application.getDbHelper().close();

				startActivity(intent);
				// Recycled after the next activity has been started; this activity finishes right
				// after, so bm is not drawn again.
				bm.recycle();        
				finish();
			}
		}
	}

	/**
	 * Any touch-down ends the splash wait, and returning true consumes every touch event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		// unterscheidet die Events
		switch(evt.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Setzt den Boolean auf false, sobald ein beliebiger Event stattfindet -> Splash Screen wird ausgeschalten
			isRunning = false;
			break;
		}    
		return true;
	}

	//WLAN-Checker
	private boolean isOnline() {
		// Requires an active network that is both available and connected; any network type
		// qualifies.
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
		&& cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Free bytes are blocks × block size, computed in double to avoid int overflow. The threshold
	 * of 0.1 GiB is about 107,374,182 bytes; for example, 25,000 free blocks of 4096 bytes give
	 * 102,400,000 bytes, about 0.095 GiB, so the result is false.
	 */
	private boolean sdspace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		double sdAvailSize = (double)stat.getAvailableBlocks()
		* (double)stat.getBlockSize();
		//One binary gigabyte equals 1,073,741,824 bytes.
		double gigaAvailable = sdAvailSize / 1073741824;
		if (gigaAvailable<0.1)
			return false;

		return true;
	}

	//Handler für den Dialog des Asyncloader
	private Handler messageHandler = new Handler() {

		// The handler is created at field initialisation on the UI thread, so this runs there;
		// every message sets the text shown during image loading.
		@Override
		public void handleMessage(Message msg) {
			myProgressDialog.setMessage(context.getResources().getString(R.string.loadingImages));
		}
	};

	@Override
	public void onDestroy () {
		super.onDestroy();
		System.gc();
		finish();
	}
}
