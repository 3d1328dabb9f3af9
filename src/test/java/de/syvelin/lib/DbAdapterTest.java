/*
 * Checks DbAdapter on the "bookreader" database file. Opening a version-1 file that has older BOOK
 * and PAGE tables must succeed with no books. Flags, page lookups and both panel tables must read
 * back as they were written. Each test opens its own adapter and closes it at the end.
 */
package de.syvelin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database's rules that the import and later launches rest on. */
@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void anOlderDatabaseIsUpgraded() {
		File path = context.getDatabasePath("bookreader");
		// The database folder may not exist yet in a fresh app, so it is created before
		// openOrCreateDatabase.
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("CREATE TABLE BOOK (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER)");
		old.execSQL("CREATE TABLE PAGE (_id INTEGER PRIMARY KEY AUTOINCREMENT, pageId INTEGER)");
		// Version 1 marks the file as older, so opening it has to upgrade; countBooks returning 0
		// shows that the BOOK table is usable afterwards.
		old.setVersion(1);
		old.close();

		DbAdapter db = new DbAdapter(context).open();
		assertEquals(0, db.countBooks());
		db.close();
	}

	@Test
	public void flagsLandscapePanelsAndMissingPagesReadBack() {
		DbAdapter db = new DbAdapter(context).open();
		Book book = new Book();
		book.setBookId(1);
		book.setDirection(true);
		// The row id returned here is the key that fetchBook uses below.
		long row = db.createBook(book);
		Page free = new Page(context);
		free.setPageId(1);
		free.setBookId(1);
		// Only the first page is flagged free; the second keeps the default, which reads back as
		// false.
		free.setFree(true);
		Page paid = new Page(context);
		paid.setPageId(2);
		paid.setBookId(1);
		db.createPages(Arrays.asList(free, paid));
		PanelRect portrait = new PanelRect();
		portrait.setPanel(10, 20, 30, 40);
		PanelRect landscape = new PanelRect();
		landscape.setPanel(50, 60, 70, 80);
		// The portrait panel goes to the V table and the landscape panel to the H table. Neither
		// has a page id set, and both are read back under page 0.
		db.createVPanels(Arrays.asList(portrait));
		db.createHPanels(Arrays.asList(landscape));

		assertTrue(db.fetchBook(row).isDirection());
		List<Page> pages = db.fetchPagesFromBook(1, context);
		assertTrue(pages.get(0).isFree());
		assertFalse(pages.get(1).isFree());
		assertTrue(db.fetchPageFromBook(1, 1, context).isFree());
		// A page number with no row gives null rather than an exception.
		assertNull(db.fetchPageFromBook(1, 3, context));
		assertEquals(new Rect(50, 60, 70, 80), db.fetchHPanelsFromPage(0).get(0).getPanel());
		assertEquals(new Rect(10, 20, 30, 40), db.fetchVPanelsFromPage(0).get(0).getPanel());
		db.close();
	}
}
