/*
 * Drives the settings screen by tapping three list entries and one item in each entry's dialog. It
 * checks that the choices are stored in the default preferences and in the private "pref" file,
 * and that they take effect in the reader and on the shelf. Both helpers idle the main looper
 * after each click or stroke, so dialogs and posted work have run before the next step.
 */
package de.syvelin.crlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import de.syvelin.lib.MyApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** Taps the setting at the position in the list, then the entry in its dialog. */
	private static void choose(SettingsActivity settings, int position, int entry) {
		// The position is passed as both the position and the id, with no view.
		settings.getListView().performItemClick(null, position, position);
		AppFixture.idle();
		// The setting opens a list dialog; clickOnItem picks its entry by index, and idling
		// afterwards lets the choice be stored.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
		AppFixture.idle();
	}

	/** A single tap, confirmed once no second tap can follow. */
	private static void tap(float x) {
		ReaderTest.stroke(x, 200, x, 200);
		// Moving the main looper's clock past the double-tap timeout lets the pending single-tap
		// confirmation run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
	}

	@Test
	public void choicesChangeTheReaderAndTheShelf() throws Exception {
		AppFixture.newProcess();
		Context app = RuntimeEnvironment.getApplication();
		Intent detail = AppFixture.importBook();

		SettingsActivity settings = AppFixture.start(SettingsActivity.class, null);
		// Setting 0 with entry 2 stores animPref "4", setting 1 with entry 1 stores controlPref
		// "1", and setting 2 with entry 2 stores the scifi background.
		choose(settings, 0, 2);
		choose(settings, 1, 1);
		choose(settings, 2, 2);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("4", prefs.getString("animPref", null));
		assertEquals("1", prefs.getString("controlPref", null));
		// The bookshelf background is kept as a drawable resource id in the "pref" file, not in
		// the default preferences.
		assertEquals(R.drawable.background_scifi,
				app.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("bookshelf", 0));

		// The reader moves by taps, without animation.
		prefs.edit().putBoolean("firstRead", false).commit();
		AppFixture.openReader(detail);
		// The reader's animation speed of 4 matches the stored animPref value.
		assertEquals(4, PageAnimationActivity.pav.getAnimspeed());
		MyApplication application = MyApplication.getApplication(app);
		// A tap at x=300 moves forward to panel 1 and a tap at x=20 moves back to panel 0; await
		// waits for each change.
		tap(300);
		AppFixture.await(() -> application.getPanel() == 1);
		tap(20);
		AppFixture.await(() -> application.getPanel() == 0);
		PageAnimationActivity.pav.setNotClosedThread(false);

		BookShelfActivity shelf = AppFixture.start(BookShelfActivity.class, null);
		LinearLayout ll = (LinearLayout) shelf.findViewById(R.id.linearlayoutbook);
		// The shelf layout's background is built from the same resource id that the settings
		// stored in "pref".
		assertEquals(R.drawable.background_scifi, shadowOf(ll.getBackground()).getCreatedFromResId());
	}
}
