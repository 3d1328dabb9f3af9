/*
 * Feeds Loader a comicexport text through a context whose Resources returns that text from
 * openRawResource for any id. It then checks the Book that parseText builds: header fields,
 * colours, direction, pages and panels. Panels are tested in both forms, one with a polygon point
 * list and one as a plain rectangle turned into four corners.
 */
package de.syvelin.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Point;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

	/** Parses the text as the raw comicexport. */
	private static Book parse(String text) {
		final Context app = RuntimeEnvironment.getApplication();
		final Resources base = app.getResources();
		// The subclass keeps the app's assets, metrics and configuration, so only openRawResource
		// differs; the deprecated constructor is the way to build it.
		@SuppressWarnings("deprecation")
		final Resources export = new Resources(base.getAssets(), base.getDisplayMetrics(),
				base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				// Each call returns a new stream over the same UTF-8 bytes, whatever the id.
				return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			}
		};
		// The wrapper hands the export Resources to Loader and passes every other call through to
		// the app.
		return new Loader(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return export;
			}
		}).parseText();
	}

	/**
	 * Each header line is a key, a space and a value. "Inking " has no value and reads back as "".
	 * Colours are in the java.awt.Color text form.
	 */
	private static final String BOOK = "Author A\nColoring C\nDescription D\nDrawings Dr\n"
			+ "Inking \nPublisher P\nSeries S\nTextadaption T\nTitle Ti\nTranslator Tr\nGenre G\n"
			+ "Maincolor java.awt.Color[r=1,g=22,b=133]\nSubcolor java.awt.Color[r=4,g=5,b=6]\n"
			+ "Direction true\n";

	@Test
	public void parsesTheHeaderPagesAndEachKindOfPanel() {
		Book b = parse("Pages 2\nVersionEditor 2\nskipped\nskipped\n" + BOOK
				+ "Page 0 Panels 2\nC:\\comic\\Page-01.PNG\nTitle One\nColor java.awt.Color[r=7,g=8,b=9]\nFree true\n"
				+ "Panel 0 Color java.awt.Color[r=10,g=11,b=12] 1 2 3 4 5 6 70 80 Polygon 3 [5, 70, 12] [6, 6, 80] Sound x\n"
				+ "Panel 1 Color java.awt.Color[r=0,g=0,b=0] 1 2 3 4 15 16 17 18 Sound x\n"
				+ "Page 1 Panels 1\nC:\\comic\\Page-02.png\nTitle Two\nColor java.awt.Color[r=0,g=0,b=0]\nFree false\n"
				+ "Panel 3 Color java.awt.Color[r=0,g=0,b=0] 1 2 3 4 25 26 27 128\n");

		// The VersionEditor header and its two lines are skipped before Author.
		assertEquals("A", b.getAuthor());
		assertEquals("", b.getInking());
		assertEquals("G", b.getGenre());
		assertEquals(22, b.getMaincolorG());
		assertEquals(133, b.getMaincolorB());
		assertEquals(6, b.getSubcolorB());
		assertEquals(true, b.isDirection());
		assertEquals(2, b.getPageList().size());

		Page one = b.getPageList().get(0);
		// Page and panel ids come out one higher than in the text: "Page 0" gives id 1, "Panel 0"
		// gives id 1, and "Panel 3" gives id 4. A panel's page id keeps the text's index of 0.
		assertEquals(1, one.getPageId());
		assertEquals("One", one.getTitle());
		assertEquals(9, one.getColorB());
		assertEquals(true, one.isFree());
		PanelRect polygon = one.getvPanelList().get(0);
		assertEquals(1, polygon.getPanelId());
		assertEquals(0, polygon.getPageId());
		assertEquals(12, polygon.getColorB());
		assertEquals(70, polygon.getPanel().right);
		// The two bracketed lists hold the x values and then the y values, which are paired into
		// points: [5, 70, 12] and [6, 6, 80] give (5,6), (70,6) and (12,80).
		assertEquals(Arrays.asList(new Point(5, 6), new Point(70, 6), new Point(12, 80)),
				polygon.getPolygon().getPolygon());
		List<Point> rectangle = one.gethPanelList().get(1).getPolygon().getPolygon();
		// With no Polygon part, the edges 15 16 17 18 become corners going clockwise from the top
		// left.
		assertEquals(Arrays.asList(new Point(15, 16), new Point(17, 16), new Point(17, 18),
				new Point(15, 18)), rectangle);

		// A bottom edge that ends the line.
		PanelRect last = b.getPageList().get(1).getvPanelList().get(0);
		assertEquals(4, last.getPanelId());
		assertEquals(1, last.getPageId());
		// A three-digit value shows that the whole number is read.
		assertEquals(128, last.getPanel().bottom);
		assertEquals(false, b.getPageList().get(1).isFree());
	}
}
