/*
 * Tests PageAnimationActivity on the imported book with touch events sent to its view. Each setUp
 * starts a new process and runs AppFixture.startReader, so every test begins at page 0, panel 0,
 * with the first-read dialog open. stroke, longPress and pinch build MotionEvents, dispatch them,
 * then move the main looper's clock on so gesture callbacks and animations run. at() waits until
 * the page, panel, Cpage and Cpanel all agree and no animation runs, then draws a frame. NATIVE
 * graphics mode makes drawn frames real bitmaps, so their pixels can be compared.
 */
package de.syvelin.crlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.syvelin.lib.MyApplication;
import de.syvelin.lib.PageAnimationView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Reading from DetailActivity's Start on the imported book, with real touch events. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	private Context context;
	private SharedPreferences prefs;
	private MyApplication app;
	private PageAnimationActivity reader;

	@Before
	public void setUp() throws Exception {
		AppFixture.newProcess();
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		reader = AppFixture.startReader();
		app = MyApplication.getApplication(context);
	}

	@After
	public void tearDown() {
		// Runs after every test, also a failing one, on the static view the next test will
		// replace.
		PageAnimationActivity.pav.setNotClosedThread(false);
	}

	private static PageAnimationView pav() {
		return PageAnimationActivity.pav;
	}

	/** One finger along the points, 10 ms apart. */
	static void stroke(float... xy) {
		long down = SystemClock.uptimeMillis();
		// Two floats per point: swipeLeft's eight values are four points.
		int n = xy.length / 2;
		for (int i = 0; i < n; i++) {
			// The first point is DOWN, the last UP and the rest MOVE, each 10 ms after the one
			// before. A stroke of two equal points is a tap, and two taps in a row form a double
			// tap.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pav().dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, xy[2 * i], xy[2 * i + 1], 0));
		}
		// Moves the clock past the last event; for four points 10 * 4 + 50 = 90 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10 * n + 50));
	}

	static void swipeLeft() {
		// From x 250 to 50 at y 200; in these tests this moves on to the next panel.
		stroke(250, 200, 150, 200, 60, 200, 50, 200);
	}

	static void swipeRight() {
		stroke(50, 200, 150, 200, 240, 200, 250, 200);
	}

	static void longPress() {
		long down = SystemClock.uptimeMillis();
		pav().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 200, 0));
		// Held for longer than the long-press timeout, so the long-press callback fires before the
		// UP arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		long up = SystemClock.uptimeMillis();
		pav().dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 160, 200, 0));
		AppFixture.idle();
	}

	/** Two fingers, from the span apart to the other span apart, centred on the view. */
	static void pinch(float from, float to) {
		long down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		props[1].id = 1;
		for (int i = 0; i <= 6; i++) {
			// Steps 0 and 1 both keep the start span, and each later step adds a quarter of the
			// change. For pinch(200, 700) the spans are 200, 200, 325, 450, 575, 700 and, at the
			// lifting step, 825.
			float span = from + (to - from) * Math.max(0, i - 1) / 4f;
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(),
					new MotionEvent.PointerCoords() };
			// The two fingers sit at equal distances left and right of x 160.
			coords[0].x = 160 - span / 2;
			coords[1].x = 160 + span / 2;
			coords[0].y = coords[1].y = 200;
			// Step 0 puts down the first finger, step 1 the second (pointer index 1), steps 2 to 5
			// move, and step 6 lifts the second finger again.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: i == 6 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			// Step 0 reports a single pointer; the later steps report both.
			pav().dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, i == 0 ? 1 : 2,
					props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The remaining finger lifts at x 100, which ends the gesture.
		pav().dispatchTouchEvent(MotionEvent.obtain(down, down + 70, MotionEvent.ACTION_UP, 100, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits until the reader has moved to the page and panel, and draws the next frame. */
	void at(int page, int panel) throws InterruptedException {
		// The page and panel alone can change before the move is drawn; waiting for Cpage, Cpanel
		// and the end of the animation as well means the view has arrived.
		AppFixture.await(() -> app.getPage() == page && app.getPanel() == panel
				&& app.getCpage() == page && app.getCpanel() == panel && !pav().isAnim());
		AppFixture.frame();
	}

	private void closeFirstRead(boolean tick) {
		// The first-read dialog is the latest one, since setUp opened the reader.
		Dialog first = ShadowDialog.getLatestDialog();
		((CheckBox) first.findViewById(R.id.dialog_cb)).setChecked(tick);
		first.findViewById(R.id.OkButton).performClick();
		assertFalse(first.isShowing());
	}

	@Test
	public void readsPanelByPanelAndFlipsThePage() throws Exception {
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof FirstReadDialog && first.isShowing());
		for (int id : new int[] { R.id.flick, R.id.longclick, R.id.doubletap, R.id.hold, R.id.pinch })
			assertNotNull(((ImageView) first.findViewById(id)).getDrawable());
		closeFirstRead(true);
		assertFalse(prefs.getBoolean("firstRead", true));

		// The first page shows whole, as panel 0.
		Bitmap page = app.getBooks().get(0).getPageList().get(0).getBackground();
		assertEquals(300, page.getWidth());
		// Panel 0 reaches the page's bottom at 400, so it spans the whole page.
		assertEquals(400, app.getBooks().get(0).getPageList().get(0).getvPanelList().get(0).getPanel().bottom);
		assertEquals(0xFFC83C3C, AppFixture.frame().getPixel(160, 235));

		swipeLeft();
		at(0, 1);
		// The mask leaves panel 1 (the upper half of the page) open and shades the rest.
		Bitmap frame = AppFixture.frame();
		// Point 235 lies inside panel 1 and keeps the page colour, while point 400 below it is
		// shaded.
		assertEquals(0xFFC83C3C, frame.getPixel(160, 235));
		assertNotEquals(0xFFC83C3C, frame.getPixel(160, 400));

		swipeRight();
		at(0, 0);
		swipeLeft();
		at(0, 1);
		swipeLeft();
		at(0, 2);
		swipeLeft();
		// A swipe after the last panel of page 0 turns to page 1 at panel 0.
		at(1, 0);
		assertEquals(0xFF3CA03C, AppFixture.frame().getPixel(160, 235));
		// The page's picture loads again, as on a page flip, between two frames: the shown one is
		// not recycled before the view has moved on to the new one.
		Bitmap shown = app.getBooks().get(0).getPageList().get(1).getBackground();
		pav().getBitmap();
		assertFalse(shown.isRecycled());
		assertEquals(0xFF3CA03C, AppFixture.frame().getPixel(160, 235));
		// The old picture is recycled only when queued main-thread work runs; checked before this
		// idle, it is still alive.
		AppFixture.idle();
		assertTrue(shown.isRecycled());
		swipeRight();
		at(0, 2);
		// Back on the last panel of page 0, y 300 lies in the open part of the mask.
		assertEquals(0xFFC83C3C, AppFixture.frame().getPixel(160, 300));

		// Back stores the page, and the detail's Continue opens the reader there.
		swipeLeft();
		at(1, 0);
		// Back stores the current page, 1, as lastPage and finishes toward the detail.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, prefs.getInt("lastPage", 0));
		assertTrue(reader.isFinishing());
		DetailActivity detail = AppFixture.start(DetailActivity.class,
				shadowOf(reader).getNextStartedActivity());
		// Continue opens the reader at lastPage, so page 1's colour shows.
		detail.findViewById(R.id.buttonWeiterlesen).performClick();
		reader = AppFixture.start(PageAnimationActivity.class, shadowOf(detail).getNextStartedActivity());
		// The first-read dialog stays away once ticked.
		assertFalse(ShadowDialog.getLatestDialog() instanceof FirstReadDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0xFF3CA03C, AppFixture.frame().getPixel(160, 235));
	}

	@Test
	public void untickedFirstReadComesBackAndTheEndReturnsToTheDetail() throws Exception {
		closeFirstRead(false);
		assertTrue(prefs.getBoolean("firstRead", true));

		// With this menu item swipes move by whole pages and always land on panel 0.
		shadowOf(reader).clickMenuItem(R.id.menuEnablePageChange);
		assertTrue(pav().isOnlyPages());
		swipeLeft();
		at(1, 0);
		swipeLeft();
		at(2, 0);
		swipeRight();
		at(1, 0);
		swipeLeft();
		at(2, 0);
		// A swipe past the last page ends the book.
		swipeLeft();
		AppFixture.idle();
		assertTrue(reader.isFinishing());
		android.content.Intent detail = shadowOf(reader).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getBooleanExtra("finished", false));
		// Only the sum of the four counters is checked.
		assertEquals(0, app.getPage() + app.getCpage() + app.getPanel() + app.getCpanel());

		// Started with no intent; the unticked dialog shows again.
		PageAnimationActivity again = AppFixture.start(PageAnimationActivity.class, null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof FirstReadDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After back the stored onlyPages is false, so the page mode from the run before does not
		// persist.
		assertFalse(prefs.getBoolean("onlyPages", true));
	}

	@Test
	public void doubleTapZoomsToThePanelAndPinchAndDragStayInBounds() throws Exception {
		closeFirstRead(true);
		// Panel 2 of the first page is the lower triangle.
		stroke(160, 350, 160, 350);
		stroke(160, 350, 160, 350);
		at(0, 2);
		// The triangle's mask: its middle is open, its bounding rect's upper corner is shaded.
		Bitmap frame = AppFixture.frame();
		assertEquals(0xFFC83C3C, frame.getPixel(160, 235));
		assertNotEquals(0xFFC83C3C, frame.getPixel(12, 326));
		// A double tap at y 235 leads back to panel 0.
		stroke(160, 235, 160, 235);
		stroke(160, 235, 160, 235);
		at(0, 0);

		pinch(200, 700);
		// The span grows from 200 to 825, more than fourfold, yet the zoom factor comes out at
		// exactly 2.
		assertEquals(2f, pav().getZoomfaktor(), 0f);
		AppFixture.frame();
		// A drag of 120 px to the left; zoomed in, it pans the page instead of turning the panel.
		stroke(160, 200, 120, 200, 40, 200, 40, 200, 40, 200);
		AppFixture.frame();
		// Zoomed in, swipes don't turn panels; a drag stops at the right border.
		assertEquals(0, app.getCpanel());
		assertEquals(-pav().getWidth() / 2f, pav().getPosX(), 1f);
		// Drags 260 px to the right, more than the room there is; posX stops at 0.
		stroke(40, 200, 200, 200, 300, 200, 300, 200, 300, 200);
		assertEquals(0f, pav().getPosX(), 0f);
		// Pinching back from 600 to 200 returns the zoom to 1.
		pinch(600, 200);
		assertEquals(1f, pav().getZoomfaktor(), 0f);
	}

	@Test
	public void longPressAdjustsTheTransparency() throws Exception {
		closeFirstRead(true);
		swipeLeft();
		at(0, 1);
		// While reading the action bar is hidden; the first long press opens the transparency mode
		// and shows it.
		assertFalse(reader.getActionBar().isShowing());
		longPress();
		assertTrue(pav().setTransparency);
		assertTrue(reader.getActionBar().isShowing());
		swipeLeft();
		// In this mode a swipe does not change the panel.
		assertEquals(1, app.getCpanel());
		int before = AppFixture.frame().getPixel(160, 400);
		// An upward drag of 150 px changes the shading outside panel 1 at y 400.
		stroke(160, 300, 160, 250, 160, 200, 160, 150);
		assertNotEquals(before, AppFixture.frame().getPixel(160, 400));
		longPress();
		assertFalse(pav().setTransparency);
		assertFalse(reader.getActionBar().isShowing());
		// The second long press stores the value; it is above 0.85, so the upward drag raised it.
		assertTrue(prefs.getFloat("transparency", 0.8f) > 0.85f);
	}

	@Test
	public void pageSelectionJumpsToTheChosenPage() throws Exception {
		closeFirstRead(true);
		// Cancelled, the picker leaves the view as it was.
		assertTrue(shadowOf(reader).clickMenuItem(R.id.menuPageselect));
		AppFixture.idle();
		assertTrue(pav().isOpenedDialog());
		// Cancelling resets the view's opened-dialog flag, so the next picker can open.
		ShadowDialog.getLatestDialog().cancel();
		AppFixture.idle();
		assertFalse(pav().isOpenedDialog());

		assertTrue(shadowOf(reader).clickMenuItem(R.id.menuPageselect));
		AppFixture.idle();
		Dialog select = ShadowDialog.getLatestDialog();
		// The Gallery is searched for in the dialog's view tree.
		Gallery gallery = find(select.getWindow().getDecorView(), Gallery.class);
		// One thumbnail per page.
		assertEquals(3, gallery.getAdapter().getCount());
		View two = gallery.getAdapter().getView(2, null, gallery);
		ImageView thumb = (ImageView) ((LinearLayout) two).getChildAt(0);
		// The thumbnail bitmap is 80 pixels high.
		assertEquals(80, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight());
		// Choosing position 2 moves to page 2 at panel 0 and closes the picker.
		gallery.performItemClick(two, 2, 2);
		at(2, 0);
		assertFalse(select.isShowing());
		assertEquals(0xFF3C5AC8, AppFixture.frame().getPixel(160, 235));

		assertTrue(shadowOf(reader).clickMenuItem(R.id.menuSettings));
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Searches depth first: returns the view itself if it matches, else the first match among its
	 * children in order, or null if there is none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
