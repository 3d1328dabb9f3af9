/*
 * Opens the reader in a fresh process, takes the PageAnimationView from the content frame and
 * clears its notClosedThread flag. It then checks the view's geometry: the interpolation between
 * two rects by step, the scale that fits a rect into the view or into a page bitmap, and the
 * private isPolygon check, reached by reflection.
 */
package de.syvelin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;

import de.syvelin.crlib.AppFixture;
import de.syvelin.crlib.PageAnimationActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The geometry that reading rests on, in the reader's 320x470 view. */
@RunWith(RobolectricTestRunner.class)
public class PageAnimationViewTest {

	@Test
	public void scalesInterpolatesAndTellsPolygonsFromRectangles() throws Exception {
		AppFixture.newProcess();
		PageAnimationActivity reader = AppFixture.startReader();
		PageAnimationView view = (PageAnimationView) ((ViewGroup) reader
				.findViewById(android.R.id.content)).getChildAt(0);
		view.setNotClosedThread(false);

		// At step 250 of 500, each edge is halfway between start and end: left 0→100 gives 50, top
		// 0→200 gives 100, right 100→200 gives 150, bottom 100→300 gives 200. Step 500 gives the
		// end rect.
		assertEquals(new Rect(50, 100, 150, 200),
				view.getDynamicRect(new Rect(0, 0, 100, 100), new Rect(100, 200, 200, 300), 250, 500));
		assertEquals(new Rect(100, 200, 200, 300),
				view.getDynamicRect(new Rect(0, 0, 100, 100), new Rect(100, 200, 200, 300), 500, 500));
		// A wide rect fits the width, a tall one the height.
		assertEquals(320 / 280f, view.getScale(new Rect(10, 10, 290, 190)), 1e-4f);
		assertEquals(470 / 380f, view.getScale(new Rect(10, 10, 140, 390)), 1e-4f);
		Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		// Against a 300x400 bitmap, a 150x100 rect gives min(2, 4)=2, and a 10x100 rect gives
		// min(30, 4)=4.
		assertEquals(300 / 150f, view.getScale(page, new Rect(0, 0, 150, 100)), 1e-4f);
		assertEquals(400 / 100f, view.getScale(page, new Rect(0, 0, 10, 100)), 1e-4f);

		// isPolygon is private and takes a List, so it is looked up by that parameter type and
		// made accessible.
		Method isPolygon = PageAnimationView.class.getDeclaredMethod("isPolygon", java.util.List.class);
		isPolygon.setAccessible(true);
		// Four corners of an axis-aligned rectangle give false. Moving the last corner to (1,7)
		// gives true, and three points give true.
		assertFalse((Boolean) isPolygon.invoke(view, Arrays.asList(new Point(1, 2), new Point(5, 2),
				new Point(5, 9), new Point(1, 9))));
		assertTrue((Boolean) isPolygon.invoke(view, Arrays.asList(new Point(1, 2), new Point(5, 2),
				new Point(5, 9), new Point(1, 7))));
		assertTrue((Boolean) isPolygon.invoke(view, Arrays.asList(new Point(1, 2), new Point(5, 2),
				new Point(5, 9))));
	}
}
