/*
 * Hosts the reader. A PageAnimationView built from the current book's page list fills the screen.
 * The reading position lives in the shared MyApplication as page, Cpage, panel and Cpanel. The
 * view is kept in a static field so the nested page-picker dialog fragment can change it.
 * Preferences link this screen to DetailActivity: lastPage and onlyPages are saved on stop and on
 * back, and controlPref and animPref are read on every resume. Back always returns to a new
 * DetailActivity.
 */
package de.syvelin.crlib;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;

import de.syvelin.lib.MyApplication;
import de.syvelin.lib.PageAdapter;
import de.syvelin.lib.PageAnimationView;

/**
 * Main class for a comicreader
 */
public class PageAnimationActivity extends FragmentActivity {

	/** View that displays the pages */
	static PageAnimationView pav;

	/** actionbar for this activity */
	public static ActionBar actionbar;

	/** application handler class */
	private MyApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		// check for first read preference
		Boolean firstRead = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
				"firstRead", true);
		// The action bar feature has to be requested before setContentView. It is then hidden
		// straight away.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		application = MyApplication.getApplication(getApplicationContext());
		pav = new PageAnimationView(this, this,
				application.getBooks().get(application.getBook()).getPageList());
		setContentView(pav);
		if (firstRead) {
			FirstReadDialog fd = new FirstReadDialog(this);
			fd.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When back is pressed, reset the view and return to the detail screen
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Saves the page before the panels are reset; savePreferences only writes the page and
			// the onlyPages mode. Position and zoom are reset on the static view, so the next
			// reader opens unzoomed at the origin.
			pav.setNotClosedThread(false);
			savePreferences();
			application.setPanel(0);
			application.setCpanel(0);
			pav.setPosX(0f);
			pav.setPosY(0f);
			pav.setZoomfaktor(1f);
			Intent intent = new Intent(this, DetailActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onStop() {
		// Saving here as well keeps the reading position when the reader is left by some way other
		// than back.
		savePreferences();
		super.onStop();
	}

	@Override
	protected void onResume() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// These preferences are stored as strings and parsed to int, with "0" as the default. A
		// non-numeric value would throw NumberFormatException.
		pav.setControl(Integer.parseInt(pref.getString("controlPref", "0")));
		pav.setAnimspeed(Integer.parseInt(pref.getString("animPref", "0")));
		super.onResume();
	}

	/**
	 * Save the last page and the page-change mode as preferences
	 */
	public void savePreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		// DetailActivity treats 0 as no progress, so stopping on the first page does not enable
		// its continue button.
		editor.putInt("lastPage", application.getPage());
		editor.putBoolean("onlyPages", pav.isOnlyPages());
		editor.commit();
	}

	/**
	 * displays the DialogFragment to select a page from a Gallery
	 */
	void showDialog() {
		// Any existing fragment tagged "dialog" is removed first, so only one page picker exists.
		// addToBackStack lets back undo the transaction.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		DialogFragment newFragment = MyDialogFragment.newInstance();
		newFragment.setCancelable(true);
		newFragment.show(ft, "dialog");
	}

	/** Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Sets the toggle icon from the view's current mode each time the menu opens, so it
		// matches even after settings changed it elsewhere.
		if (pav.isOnlyPages())
			menu.findItem(R.id.menuEnablePageChange).setIcon(android.R.drawable.button_onoff_indicator_on);
		else
			menu.findItem(R.id.menuEnablePageChange).setIcon(android.R.drawable.button_onoff_indicator_off);
		return super.onMenuOpened(featureId, menu);
	}

	/** Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean useSuper = false;
		// Open the SettingsActivity
		if (item.getItemId() == R.id.menuSettings) {
			Intent i = new Intent();
			i.setClass(this, SettingsActivity.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.menuPageselect) {
			// The view is marked as having an open dialog before the picker is shown. The picker
			// clears the mark when a page is chosen or it is cancelled.
			pav.setOpenedDialog(true);
			showDialog();
		} else if (item.getItemId() == R.id.menuEnablePageChange) {
			if (pav.isOnlyPages()) {
				pav.setOnlyPages(false);
				item.setIcon(android.R.drawable.button_onoff_indicator_off);
			}
			else {
				// onlyPages is switched here and saved to preferences by savePreferences on stop
				// or back.
				pav.setOnlyPages(true);
				item.setIcon(android.R.drawable.button_onoff_indicator_on);
			}
		} else {
			useSuper = true;
		}
		if (useSuper)
			return super.onOptionsItemSelected(item);
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
	}
	
	/** Holds the DialogFragment */
	public static class MyDialogFragment extends DialogFragment {
		private Gallery gallery;
		MyApplication application;
		private Dialog dialog;

		/**
		 * Creates the fragment with an empty argument bundle.
		 */
		static MyDialogFragment newInstance() {
			MyDialogFragment f = new MyDialogFragment();
			Bundle args = new Bundle();
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The gallery is created once per fragment instance. Its adapter and listener are
			// attached in onCreateDialog.
			gallery = new Gallery(getActivity());
			application = MyApplication.getApplication(getActivity());
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			gallery.setAdapter(new PageAdapter(getActivity(),
					application.getBooks().get(application.getBook()).getPageList()));
			gallery.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					// Choosing position pos sets page and Cpage to pos and resets both panel
					// values. The view is then told to animate a page flip before the dialog
					// closes.
					application.setPage(pos);
					application.setCpage(pos);
					application.setPanel(0);
					application.setCpanel(0);
					pav.setOpenedDialog(false);
					pav.setAnim(true);
					pav.setPageFlip(true);
					getDialog().dismiss();
				}
			});
			gallery.setSpacing(scaled(5));
			// The gallery opens on the current Cpage.
			gallery.setSelection(application.getCpage());

			dialog = new Dialog(getActivity());
			dialog.setTitle(R.string.menuPageselect);
			// The gallery is a fixed 480 px wide, whatever the screen size.
			dialog.setContentView(gallery, new Gallery.LayoutParams(480, Gallery.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(true);
			return dialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			pav.setOpenedDialog(false);
			super.onCancel(dialog);
		}

		/**
		 * Scale the value to the screens resolution (in landscape)
		 * 
		 * @param dip
		 * @return scaled pixel value according to device resolution
		 */
		public int scaled(int dip) {
			// Scales by screen height against a base of 800 px and truncates. For example, on a
			// 480 px high screen scaled(5) = 5*480/800 = 3, on 800 px it is 5, and on 1200 px it
			// is 7 (7.5 truncated).
			float wh = getActivity().getResources().getDisplayMetrics().heightPixels;
			int px = (int) (dip * wh / 800);
			return px;
		}
	}
}
