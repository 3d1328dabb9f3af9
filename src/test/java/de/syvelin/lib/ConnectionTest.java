/*
 * Tests Connection's calls against a local HTTP comic service that is started before each test and
 * stopped after it, in a fresh process state. It checks the parsed book, page and panel objects,
 * and that picture calls return the same bytes as the PNG files in stubs/comicservice. It also
 * covers the FileHandler helpers that store and read back pictures, how each call reports failure
 * once the service is down, and both forms of Unescape.
 */
package de.syvelin.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import de.syvelin.crlib.AppFixture;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Connection's public calls against the comic-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	private Context context;
	private HttpServer service;
	/**
	 * JUnit creates a new test instance per test, so each test gets its own Connection.
	 */
	private final Connection con = new Connection();

	@Before
	public void setUp() throws Exception {
		AppFixture.newProcess();
		context = RuntimeEnvironment.getApplication();
		service = AppFixture.startService();
	}

	@After
	public void tearDown() {
		service.stop(0);
	}

	private static byte[] served(String picture) throws Exception {
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		return Files.readAllBytes(Paths.get("stubs/comicservice", picture + ".png"));
	}

	@Test
	public void bookPagesPanelsPublisherAndSeries() {
		Book b = con.getBook(context, 1);
		assertEquals(1, b.getBookId());
		assertEquals("Anna Autor", b.getAuthor());
		assertEquals("Adventure", b.getGenre());
		assertEquals("", b.getInking());
		assertEquals("The Sample Comic", b.getTitle());
		// The main colour is compared as a packed Color.rgb int, and its blue component is also
		// checked on its own.
		assertEquals(Color.rgb(200, 60, 30), b.getMaincolor());
		assertEquals(30, b.getMaincolorB());
		assertEquals(Color.rgb(40, 50, 60), b.getSubcolor());

		List<Page> pages = con.getPages(context, 1);
		assertEquals(3, pages.size());
		assertEquals(3, con.countPages(context, 1));
		// The service uses a page's index as its id, so the third page has id 2.
		assertEquals(2, pages.get(2).getPageId());
		assertEquals(1, pages.get(2).getBookId());
		assertEquals("Third page", pages.get(2).getTitle());
		assertEquals(160, pages.get(1).getColorG());
		assertEquals(200, pages.get(2).getColorB());

		// The panels of page 2 get ids 0 to 2 in list order and all carry page id 2.
		List<PanelRect> panels = con.getPanels(context, 2);
		assertEquals(3, panels.size());
		assertEquals(2, panels.get(2).getPanelId());
		assertEquals(2, panels.get(2).getPageId());
		assertEquals(new android.graphics.Rect(160, 10, 290, 390), panels.get(2).getPanel());

		assertEquals("Vela", con.getPublisher(context, 1));
		assertEquals("Sample Comics", con.getSeries(context, 1));
	}

	@Test
	public void picturesWholeInPartsAndAsThumbnail() throws Exception {
		assertArrayEquals(served("page1"), con.getPageImage(context, 1));
		assertArrayEquals(served("thumb3"), con.getThumbImage(context, 3));
		// The split call returns Base64 text joined from the parts; decoding it yields the whole
		// file again.
		assertArrayEquals(served("page2"),
				Base64.decode(con.getPageImageSplitted(context, 2), Base64.DEFAULT));

		FileHandler fh = new FileHandler();
		fh.putImageToSD(context, 2);
		// The heights 400 and 80 are those of the stored page and thumbnail pictures once read
		// back.
		assertEquals(400, fh.getImageFromSD(context, 2).getHeight());
		fh.putThumbToSD(context, 1);
		assertEquals(80, fh.getThumbFromSDOld(context, 1).getHeight());
	}

	@Test
	public void stoppedServiceEndsEachCallItsOwnWay() {
		service.stop(0);
		// getPartString reports failure with the string "error", while the object calls below
		// return null and countPages returns -1.
		assertEquals("error", con.getPartString("http://"
				+ context.getString(de.syvelin.crlib.R.string.ServiceAdress) + "GetPages/1", context));
		assertNull(con.getBook(context, 1));
		assertNull(con.getPages(context, 1));
		assertEquals(-1, con.countPages(context, 1));
		assertNull(con.getPanels(context, 0));
		assertNull(con.getPublisher(context, 1));
		assertNull(con.getSeries(context, 1));
		assertNull(con.getPageImage(context, 1));
		assertNull(con.getThumbImage(context, 1));
		assertNull(Connection.getStringOfPicturePartJson(context, "1", "1", "0", "3"));
		assertNull(con.getPageImageSplitted(context, 1));
		// putThumbToSD reports failure as false, while putImageToSD is expected to end in an
		// ArithmeticException.
		assertFalse(new FileHandler().putThumbToSD(context, 1));
		try {
			new FileHandler().putImageToSD(context, 1);
			fail();
		} catch (ArithmeticException expected) {
		}
	}

	@Test
	public void unescapeBothForms() {
		String nl = System.getProperty("line.separator");
		assertEquals("Ä b" + nl + "c\\", Unescape.unescape("\\u00c4 b\\nc\\"));
		assertEquals("A" + nl, Unescape.unescape("x\\u0041\\ny".toCharArray(), 1, 8));
	}
}
