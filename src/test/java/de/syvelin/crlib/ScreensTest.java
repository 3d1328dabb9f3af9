/*
 * Checks the detail, shelf, impressum and explanation screens after a real import. Every setUp
 * resets the process and runs AppFixture.importBook, keeping the detail intent that BookReader
 * handed on. Each test then starts a screen from that intent or from none, reads its views through
 * the small helpers, and checks which activity a click started. assertMenu runs the same three
 * menu items on both the detail and the shelf.
 */
package de.syvelin.crlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syvelin.lib.MyApplication;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detail, the shelf, the impressum and the explanation, after an import. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Context app;
	private Intent detail;

	@Before
	public void setUp() throws Exception {
		AppFixture.newProcess();
		app = RuntimeEnvironment.getApplication();
		// The same intent is reused for every detail started within a test.
		detail = AppFixture.importBook();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		// Only VISIBLE counts as shown, so GONE and INVISIBLE both fail.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String next(Activity a) {
		// Each call takes the next started intent off Robolectric's queue, so successive calls
		// check starts in order.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The menu of the detail and the shelf opens settings, impressum and explanation. */
	private static void assertMenu(Activity a) {
		// True means the activity handled the item.
		assertTrue(shadowOf(a).clickMenuItem(R.id.menuSettings));
		assertEquals(SettingsActivity.class.getName(), next(a));
		assertTrue(shadowOf(a).clickMenuItem(R.id.menuImpressum));
		assertEquals(ImpressumActivity.class.getName(), next(a));
		assertTrue(shadowOf(a).clickMenuItem(R.id.menuExplanation));
		assertEquals(ExplanationActivity.class.getName(), next(a));
	}

	@Test
	public void detailShowsTheBookAndOpensTheReader() {
		DetailActivity d = AppFixture.start(DetailActivity.class, detail);
		assertEquals("The Sample Comic", text(d, R.id.title));
		assertEquals("Anna Autor", text(d, R.id.author));
		assertEquals("Carla Farbe", text(d, R.id.coloring));
		assertTrue(shown(d, R.id.coloringText));
		assertEquals("Vela", text(d, R.id.publisher));
		// Empty fields are hidden with their label.
		assertFalse(shown(d, R.id.inking));
		assertFalse(shown(d, R.id.inkingText));
		assertFalse(shown(d, R.id.translatorText));
		// The cover, picture titlepicid, scaled to 480 on its longer side.
		BitmapDrawable cover = (BitmapDrawable) ((ImageView) d.findViewById(R.id.imagecover)).getDrawable();
		// The cover keeps its proportions: 480 on the longer, upright side gives 360 across.
		assertEquals(480, cover.getBitmap().getHeight());
		assertEquals(360, cover.getBitmap().getWidth());
		// Continue is disabled because no lastPage is stored yet.
		assertFalse(d.findViewById(R.id.buttonWeiterlesen).isEnabled());
		assertMenu(d);

		// Start resets the page to 0 even though it was set to 2, and finishes the detail.
		MyApplication.getApplication(app).setPage(2);
		d.findViewById(R.id.buttonStarten).performClick();
		assertEquals(PageAnimationActivity.class.getName(), next(d));
		assertEquals(0, MyApplication.getApplication(app).getPage());
		assertTrue(d.isFinishing());

		d = AppFixture.start(DetailActivity.class, detail);
		MyApplication.getApplication(app).setCpage(2);
		// Tapping the cover also opens the reader and resets Cpage to 0.
		d.findViewById(R.id.imagecover).performClick();
		assertEquals(PageAnimationActivity.class.getName(), next(d));
		assertEquals(0, MyApplication.getApplication(app).getCpage());
	}

	@Test
	public void continueFollowsLastPageUntilFinished() {
		// A stored lastPage enables Continue, and its click sets the page to 2.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastPage", 2).commit();
		DetailActivity d = AppFixture.start(DetailActivity.class, detail);
		Button weiter = (Button) d.findViewById(R.id.buttonWeiterlesen);
		assertTrue(weiter.isEnabled());
		weiter.performClick();
		assertEquals(PageAnimationActivity.class.getName(), next(d));
		assertEquals(2, MyApplication.getApplication(app).getPage());

		// The finished extra disables Continue, even with lastPage still set.
		d = AppFixture.start(DetailActivity.class, new Intent(detail).putExtra("finished", true));
		assertFalse(d.findViewById(R.id.buttonWeiterlesen).isEnabled());
	}

	@Test
	public void unreadableCoverShowsTheReadError() {
		// Deletes the cover picture, so the detail can't read it.
		new File(app.getExternalFilesDir("images"), "image_" + app.getString(R.string.titlepicid)).delete();
		DetailActivity d = AppFixture.start(DetailActivity.class, detail);
		Intent error = shadowOf(d).getNextStartedActivity();
		assertEquals(SDReadErrorActivity.class.getName(), error.getComponent().getClassName());
		assertTrue(d.isFinishing());
		// The error start carries no "nospace" action, so the read-error text shows.
		assertEquals(app.getString(R.string.SDReaderror),
				text(AppFixture.start(SDReadErrorActivity.class, error), R.id.tv_desc));
	}

	@Test
	public void shelfShowsTheBookOnTheSavedBackground() {
		// The same file and key that SettingsActivity writes the chosen drawable id to.
		app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
				.putInt("bookshelf", R.drawable.background_scifi).commit();
		BookShelfActivity shelf = AppFixture.start(BookShelfActivity.class, null);
		LinearLayout ll = (LinearLayout) shelf.findViewById(R.id.linearlayoutbook);
		// The layout's background was created from that stored resource id.
		assertEquals(R.drawable.background_scifi, shadowOf(ll.getBackground()).getCreatedFromResId());

		Gallery gallery = (Gallery) ll.getChildAt(0);
		// One book on the shelf after the import.
		assertEquals(1, gallery.getAdapter().getCount());
		View book = gallery.getAdapter().getView(0, null, gallery);
		assertNotNull(((ImageView) book).getDrawable());
		gallery.performItemClick(book, 0, 0);
		assertEquals(DetailActivity.class.getName(), next(shelf));
		assertEquals("The Sample Comic", MyApplication.getApplication(app).getBooks().get(0).getTitle());
		assertMenu(shelf);

		// Back on the shelf finishes it.
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shelf.isFinishing());
	}

	@Test
	public void impressumAndExplanation() {
		ImpressumActivity impressum = AppFixture.start(ImpressumActivity.class, null);
		assertEquals("1.0", text(impressum, R.id.version));
		assertNotNull(((ImageView) impressum.findViewById(R.id.logo)).getDrawable());

		ExplanationActivity explanation = AppFixture.start(ExplanationActivity.class, null);
		LinearLayout linlay = (LinearLayout) explanation.findViewById(R.id.fr_linlay);
		// Five children, one for each gesture picture checked below.
		assertEquals(5, linlay.getChildCount());
		for (int id : new int[] { R.id.flick, R.id.longclick, R.id.doubletap, R.id.hold, R.id.pinch })
			assertNotNull(((ImageView) explanation.findViewById(id)).getDrawable());
	}
}
