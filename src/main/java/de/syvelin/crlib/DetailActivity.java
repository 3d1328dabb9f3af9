/*
 * Shows the details of the book that the shared MyApplication currently selects: text fields come
 * from its Book entry and a cover image is read and scaled down. There are two ways into
 * PageAnimationActivity. The start button and a tap on the cover reset the application's page
 * state to 0 first. The continue button is enabled only when the "lastPage" preference is nonzero,
 * and it resumes from that page. onCreate must bind the views before checkPreferences runs,
 * because checkPreferences uses the continue button. onStart loads the cover and onStop recycles
 * it, so each start loads it again. The menu opens the settings, impressum and explanation
 * screens.
 */
package de.syvelin.crlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.syvelin.lib.FileHandler;
import de.syvelin.lib.MyApplication;

public class DetailActivity extends Activity {

	private ImageView image;
	private Context context;
	private TextView tv;
	private TextView tv2;
	private Button start;
	private Button weiterlesen;
	/**
	 * Filled from the "finished" intent extra in onResume and cleared straight after use, so it
	 * never carries over to a later resume.
	 */
	private boolean finished = false;
	FileHandler fh = new FileHandler();
	private MyApplication application;
	/**
	 * Holds the cover. onStart replaces it with a scaled copy and onStop recycles it.
	 */
	private Bitmap bm;
	/**
	 * Text size for every label on this screen, chosen once in onCreate from the screen size.
	 */
	private int textsize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.detail);
		// Measured in raw pixels. If either side is over 800 the size is 25, otherwise 15. For
		// example, 1280x800 gives 25 because 1280 > 800, while 800x480 gives 15 because neither
		// side is strictly greater than 800.
		float wh = getResources().getDisplayMetrics().heightPixels;
		float ww = getResources().getDisplayMetrics().widthPixels;
		if (wh > 800 || ww > 800)
			textsize = 25;
		else
			textsize = 15;
		// The application context is kept so the click listeners below can build intents and look
		// up MyApplication.
		context = getApplicationContext();
		application = MyApplication.getApplication(context);

		start = (Button) findViewById(R.id.buttonStarten);
		start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets page, Cpage, panel and Cpanel to 0 so the reader opens at the start.
				// finish() takes this screen off the back stack; the reader's back key starts a
				// new DetailActivity instead.
				application.setPage(0);
				application.setCpage(0);
				application.setPanel(0);
				application.setCpanel(0);
				Intent intent = new Intent(context, PageAnimationActivity.class);
				startActivity(intent);
				finish();
			}
		});
		weiterlesen = (Button) findViewById(R.id.buttonWeiterlesen);

		tv = (TextView) findViewById(R.id.description);
		// Each field looks up the current book again as getBooks().get(getBook()), using the index
		// held in the application state.
		tv.setText(application.getBooks().get(application.getBook()).getDescription());
		tv.setTextSize(textsize);
		// tv is reused for each field in turn. An empty title hides the view instead of leaving a
		// blank line.
		tv = (TextView) findViewById(R.id.title);
		tv.setTextSize(textsize);
		if (application.getBooks().get(application.getBook()).getTitle().equals(""))
			tv.setVisibility(View.GONE);
		else
			tv.setText(application.getBooks().get(application.getBook()).getTitle());

		tv = (TextView) findViewById(R.id.author);
		tv.setTextSize(textsize);
		tv.setText(application.getBooks().get(application.getBook()).getAuthor());

		// Each credit is a pair: tv shows the value and tv2 its label. When the value is an empty
		// string both are hidden, so no label is left without a value.
		tv = (TextView) findViewById(R.id.coloring);
		tv.setTextSize(textsize);
		tv2 = (TextView) findViewById(R.id.coloringText);
		tv2.setTextSize(textsize);
		if (application.getBooks().get(application.getBook()).getColoring().equals("")) {
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		} else
			tv.setText(application.getBooks().get(application.getBook()).getColoring());

		tv = (TextView) findViewById(R.id.drawings);
		tv.setTextSize(textsize);
		tv2 = (TextView) findViewById(R.id.drawingsText);
		tv2.setTextSize(textsize);
		if (application.getBooks().get(application.getBook()).getDrawings().equals("")) {
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		} else
			tv.setText(application.getBooks().get(application.getBook()).getDrawings());

		tv = (TextView) findViewById(R.id.inking);
		tv.setTextSize(textsize);
		tv2 = (TextView) findViewById(R.id.inkingText);
		tv2.setTextSize(textsize);
		if (application.getBooks().get(application.getBook()).getInking().equals("")) {
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		} else
			tv.setText(application.getBooks().get(application.getBook()).getInking());

		tv = (TextView) findViewById(R.id.publisher);
		tv.setTextSize(textsize);
		tv2 = (TextView) findViewById(R.id.publisherText);
		tv2.setTextSize(textsize);
		if (application.getBooks().get(application.getBook()).getPublisher().equals("")) {
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		} else
			tv.setText(application.getBooks().get(application.getBook()).getPublisher());

		tv = (TextView) findViewById(R.id.series);
		tv.setTextSize(textsize);
		tv2 = (TextView) findViewById(R.id.seriesText);
		tv2.setTextSize(textsize);
		if (application.getBooks().get(application.getBook()).getSeries().equals("")) {
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		} else
			tv.setText(application.getBooks().get(application.getBook()).getSeries());

		tv = (TextView) findViewById(R.id.textadaption);
		tv.setTextSize(textsize);
		tv2 = (TextView) findViewById(R.id.textadaptionText);
		tv2.setTextSize(textsize);
		if (application.getBooks().get(application.getBook()).getTextadaption().equals("")) {
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		} else
			tv.setText(application.getBooks().get(application.getBook()).getTextadaption());

		tv = (TextView) findViewById(R.id.translator);
		tv.setTextSize(textsize);
		tv2 = (TextView) findViewById(R.id.translatorText);
		tv2.setTextSize(textsize);
		if (application.getBooks().get(application.getBook()).getTranslator().equals("")) {
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		} else
			tv.setText(application.getBooks().get(application.getBook()).getTranslator());

		tv = (TextView) findViewById(R.id.genre);
		tv.setTextSize(textsize);
		tv2 = (TextView) findViewById(R.id.genreText);
		tv2.setTextSize(textsize);
		if (application.getBooks().get(application.getBook()).getGenre().equals("")) {
			tv.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		} else
			tv.setText(application.getBooks().get(application.getBook()).getGenre());
		// Must come after weiterlesen is bound, because checkPreferences enables or disables that
		// button.
		checkPreferences();

	}

	@Override
	protected void onStart() {
		super.onStart();
		image = (ImageView) findViewById(R.id.imagecover);
		// The cover is read through FileHandler, using the numeric id parsed from the titlepicid
		// string resource.
		bm = fh.getImageFromSD(context, Integer.parseInt(getString(R.string.titlepicid)));
		try {
			// Scales the longer side to 480 px and keeps the aspect ratio. For example, 1200x800
			// gives a ratio of 1.5, so the height is 480/1.5 = 320 and the result is 480x320. A
			// portrait 600x900 also gives 1.5 and becomes 320x480.
			if (bm.getWidth() > bm.getHeight()) {
				double ratio = (double) bm.getWidth() / (double) bm.getHeight();
				int y = (int) (480 / ratio);
				bm = Bitmap.createScaledBitmap(bm, 480, y, true);
			} else {
				double ratio = (double) bm.getHeight() / (double) bm.getWidth();
				int x = (int) (480 / ratio);
				bm = Bitmap.createScaledBitmap(bm, x, 480, true);
			}
			image.setImageBitmap(bm);
			image.setAdjustViewBounds(true);
			// A tap on the cover resets only page and Cpage. The panel values are left as they
			// are.
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					application.setPage(0);
					application.setCpage(0);
					Intent intent = new Intent(context, PageAnimationActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} catch (Exception e) {
			Intent intent = new Intent();
			intent.setClass(this, SDReadErrorActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStop() {
		// Frees the cover's pixel memory when the screen is hidden. onStart loads a fresh bitmap
		// on the next start.
		if (bm != null)
			bm.recycle();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen, and the key is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		image = (ImageView) findViewById(R.id.imagecover);
		image.setAdjustViewBounds(true);
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PageAnimationActivity.class);
				startActivity(intent);
			}
		});
		// Reads the lastPage preference again, so the continue button reflects progress the reader
		// saved while this screen was stopped.
		checkPreferences();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Runs before the "finished" check below, so a true extra overrides whatever
		// checkPreferences enabled.
		checkPreferences();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A true "finished" extra disables the continue button even when lastPage is nonzero.
			finished = extras.getBoolean("finished", false);
			if (finished) {
				weiterlesen.setEnabled(false);
				finished = false;
			}
		}
		super.onResume();
	}

	/** Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menushelf, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/** Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only item ids not handled here fall through to the default handling. Handled items
		// return true.
		boolean useSuper = false;
		if (item.getItemId() == R.id.menuSettings) {
			Intent i = new Intent();
			i.setClass(this, SettingsActivity.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.menuImpressum) {
			Intent i = new Intent();
			i.setClass(this, ImpressumActivity.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.menuExplanation) {
			Intent i = new Intent();
			i.setClass(this, ExplanationActivity.class);
			startActivity(i);
		} else {
			useSuper = true;
		}
		if (useSuper)
			return super.onOptionsItemSelected(item);
		return true;
	}

	void checkPreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// 0 is both the default when the key is absent and the value for the first page, so either
		// case leaves nothing to continue.
		int i = pref.getInt("lastPage", 0);
		if (i == 0) {
			weiterlesen.setEnabled(false);
		} else {
			weiterlesen.setEnabled(true);
			// The listener reads lastPage again at click time instead of capturing i, so it uses
			// the value saved most recently.
			weiterlesen.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PageAnimationActivity.class);
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					int i = pref.getInt("lastPage", 0);
					// Only page and Cpage are set. The panel values stay as they are.
					application.setPage(i);
					application.setCpage(i);
					startActivity(intent);
					finish();
				}
			});
		}
	}
}
