/*
 * Stores books, their pages and their panels in a local SQLite database and rebuilds model objects
 * from it. A caller constructs the adapter with a Context, then calls open(), which has the nested
 * helper create or upgrade the schema and supplies the writable handle mDb. The caller then runs
 * create, delete and fetch methods against that handle, and finally calls close(). Writers copy
 * model getters into ContentValues and insert them row by row. Readers query with a fixed
 * projection and map columns back by position into new Book, Page and PanelRect objects. Portrait
 * panels also get their polygon outline from the points table, matched by page id and panel id.
 */
package de.syvelin.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method except the constructor and open() uses mDb, so open() must run first; before that
 * mDb is null and any call fails with a NullPointerException.
 */
public class DbAdapter {

	/*
	 * Keys für die Spalten
	 */	
	/* BOOK */
	public static final String KEY_BOOKS_ROWID = "_id";
	/**
	 * bookid is an id carried by the Book object itself, distinct from the autoincremented _id row
	 * key that deleteBook and fetchBook select by.
	 */
	public static final String KEY_BOOKS_BOOKID = "bookid";
	public static final String KEY_BOOKS_AUTHOR = "author";
	public static final String KEY_BOOKS_COLORING = "coloring";
	public static final String KEY_BOOKS_DESCRIPTION = "description";
	public static final String KEY_BOOKS_DRAWINGS = "drawings";
	public static final String KEY_BOOKS_INKING = "inking";
	public static final String KEY_BOOKS_PUBLISHER = "publisher";
	public static final String KEY_BOOKS_SERIES = "series";
	public static final String KEY_BOOKS_TEXTADAPTION = "textadaption";
	public static final String KEY_BOOKS_TITLE = "title";
	public static final String KEY_BOOKS_GENRE = "genre";
	public static final String KEY_BOOKS_TRANSLATOR = "translator";
	/**
	 * Colors are stored as three separate integer channels; fetchBook reassembles them into an
	 * opaque ARGB int.
	 */
	public static final String KEY_BOOKS_MAINCOLOR_R = "maincolor_r";
	public static final String KEY_BOOKS_MAINCOLOR_G = "maincolor_g";
	public static final String KEY_BOOKS_MAINCOLOR_B = "maincolor_b";
	public static final String KEY_BOOKS_SUBCOLOR_R = "subcolor_r";
	public static final String KEY_BOOKS_SUBCOLOR_G = "subcolor_g";
	public static final String KEY_BOOKS_SUBCOLOR_B = "subcolor_b";
	/**
	 * Written from a boolean through ContentValues, which SQLite stores as 1 or 0; fetchBook
	 * treats only 1 as true.
	 */
	public static final String KEY_BOOKS_DIRECTION = "direction";
	
	/* PAGE */
	public static final String KEY_PAGES_ROWID = "_id";
	/**
	 * pageId links a page to its panels and points, while deletePage and setPageRow in
	 * fetchPagesFromBook work with _id instead.
	 */
	public static final String KEY_PAGES_PAGEID = "pageId";
	public static final String KEY_PAGES_PAGENR = "pageNr";
	public static final String KEY_PAGES_TITLE = "title";
	public static final String KEY_PAGES_COLOR_R = "color_r";
	public static final String KEY_PAGES_COLOR_G = "color_g";
	public static final String KEY_PAGES_COLOR_B = "color_b";
	/**
	 * Uses the same 1/0 boolean convention as the book direction column.
	 */
	public static final String KEY_PAGES_FREE = "free";
	public static final String KEY_PAGES_BOOKID = "bookId";
	
	/* POINTS */
	private static final String KEY_POINTS_ROWID = "_id";
	/**
	 * Each points row is one polygon vertex, identified by its panel and page plus its position
	 * indexId within the outline.
	 */
	private static final String KEY_POINTS_PANELID = "panelId";
	private static final String KEY_POINTS_PAGEID = "pageId";
	private static final String KEY_POINTS_X = "x";
	private static final String KEY_POINTS_Y = "y";
	private static final String KEY_POINTS_INDEX = "indexId";
	
	/* VPANEL */
	public static final String KEY_PANELS_ROWID = "_id";
	/**
	 * These keys serve both the vpanel and the hpanel table, which share panelId, panelNr, color
	 * and pageId column names and differ only in the four position columns.
	 */
	public static final String KEY_PANELS_PANELID = "panelId";
	public static final String KEY_PANELS_PANELNR = "panelNr";
	public static final String KEY_PANELS_COLOR_R = "color_r";
	public static final String KEY_PANELS_COLOR_G = "color_g";
	public static final String KEY_PANELS_COLOR_B = "color_b";
	/**
	 * Panel rectangle for portrait orientation, stored as the left, top, right and bottom of an
	 * android.graphics.Rect.
	 */
	public static final String KEY_PANELS_POS_PORT_LEFT = "posPortLeft";
	public static final String KEY_PANELS_POS_PORT_TOP = "posPortTop";
	public static final String KEY_PANELS_POS_PORT_RIGHT = "posPortRight";
	public static final String KEY_PANELS_POS_PORT_BOTTOM = "posPortBottom";
	public static final String KEY_PANELS_PAGEID = "pageId";
	
	/* HPanel */
	public static final String KEY_PANELS_POS_LAND_LEFT = "posLandLeft";
	/**
	 * Landscape counterparts of the port position columns, used only by the hpanel table.
	 */
	public static final String KEY_PANELS_POS_LAND_TOP = "posLandTop";
	public static final String KEY_PANELS_POS_LAND_RIGHT = "posLandRight";
	public static final String KEY_PANELS_POS_LAND_BOTTOM = "posLandBottom";
	
	/* Publisher */
	public static final String KEY_PUBLISHER_ROWID = "_id";
	public static final String KEY_PUBLISHER_PUBLISHERID = "publisherId";
	public static final String KEY_PUBLISHER_NAME = "name";
	public static final String KEY_PUBLISHER_DESCRIPTION = "description";
	
	
	/*
	 * Tabellennamen
	 */
	private static final String TABLE_BOOK = "book";
	/**
	 * SQLite table names are case-insensitive, so these lowercase names match the uppercase names
	 * used in CREATE TABLE.
	 */
	private static final String TABLE_PAGE = "page";
	private static final String TABLE_POINTS = "points";
	private static final String TABLE_VPANEL = "vpanel";
	private static final String TABLE_HPANEL = "hpanel";
	
	
	private static final String DATABASE_NAME = "bookreader"; 
	/**
	 * Raising this number makes the helper run onUpgrade on existing installs, which drops every
	 * table and its data.
	 */
	private static final int DATABASE_VERSION = 2;
	
	
	/**
	 * Created in open(); close() goes through it, so calling close() before open() fails on null.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	private final Context mCtx;
	
	/**
	 * Creates the schema on first access and rebuilds it when DATABASE_VERSION changes; the
	 * adapter uses it only to obtain the writable database and to close it.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * Datenbank wird erstellt, wenn nötig
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table has its own autoincrement _id, while the declared links between tables
			// use the application-level ids bookid, pageId and panelId.
			db.execSQL("CREATE TABLE BOOK (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER, author VARCHAR, coloring VARCHAR, description VARCHAR, drawings VARCHAR, inking VARCHAR, publisher VARCHAR, series VARCHAR, textadaption VARCHAR, title VARCHAR , genre VARCHAR, translator VARCHAR, maincolor_r INTEGER, maincolor_g INTEGER, maincolor_b INTEGER, subcolor_r INTEGER, subcolor_g INTEGER, subcolor_b INTEGER, direction BOOLEAN)");
			db.execSQL("CREATE TABLE PAGE (_id INTEGER PRIMARY KEY AUTOINCREMENT, pageId INTEGER, pageNr INTGER, title VARCHAR, color_r INTEGER, color_g INTEGER, color_b INTEGER, free BOOLEAN, bookId INTEGER, FOREIGN KEY(bookId) REFERENCES book (bookid))");
			db.execSQL("CREATE TABLE POINTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, indexId INTEGER, x INTEGER, y INTEGER, panelId INTEGER, pageId INTEGER, FOREIGN KEY(pageId) REFERENCES page (pageId)FOREIGN KEY(panelId) REFERENCES vpanel (panelId))");
			// vpanel and hpanel share the same layout except for the position columns, matching
			// the shared KEY_PANELS_ keys.
			db.execSQL("CREATE TABLE VPANEL (_id INTEGER PRIMARY KEY AUTOINCREMENT, panelId INTEGER, panelNr INTEGER, color_r INTEGER, color_g INTEGER, color_b INTEGER, posPortLeft INTEGER, posPortTop INTEGER, posPortRight INTEGER, posPortBottom INTEGER, pageId INTEGER, FOREIGN KEY(pageId) REFERENCES page (pageId))");
			db.execSQL("CREATE TABLE HPANEL (_id INTEGER PRIMARY KEY AUTOINCREMENT, panelId INTEGER, panelNr INTEGER, color_r INTEGER, color_g INTEGER, color_b INTEGER, posLandLeft INTEGER, posLandTop INTEGER, posLandRight INTEGER, posLandBottom INTEGER, pageId INTEGER, FOREIGN KEY(pageId) REFERENCES page (pageId))");
		}

		
		
		/**
		 * Drops all five tables whatever the old and new versions are, then recreates them empty,
		 * so any upgrade discards stored books, pages, panels and points.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS book");
			db.execSQL("DROP TABLE IF EXISTS page");
			db.execSQL("DROP TABLE IF EXISTS points");
			db.execSQL("DROP TABLE IF EXISTS vpanel");
			db.execSQL("DROP TABLE IF EXISTS hpanel");
			// Recreating through onCreate keeps the upgraded schema identical to a fresh install.
			onCreate(db);
		}
	}

	/**
	 * Konstruktor benötigt Kontext, weil Datenbankhandhabung erfolgen muss.
	 * @param ctx context
	 */
	public DbAdapter(Context ctx) { 
		// Only stores the Context; no database is opened until open() is called.
		this.mCtx = ctx;
	}
	
	/**
	 * Datenbankverbindung wird geöffnet.
	 * @return dieser Adapter
	 * @throws SQLException
	 */
	public DbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// The first call may create the file and invoke onCreate or onUpgrade; it throws an
		// SQLiteException, a subclass of SQLException, if the database cannot be opened for
		// writing.
		mDb = mDbHelper.getWritableDatabase();
		// Returning this lets a caller chain construction and opening in one expression.
		return this;
	}
	
	/**
	 * Datenbankverbindung wird geschlossen.
	 */
	public void close() {
		// Closing the helper closes mDb as well; the adapter must be opened again before further
		// use.
		mDbHelper.close();
	}
	
	/**
	 * Neues Buch wird in die Datenbank geschrieben.
	 * @param b Book
	 * @return Long
	 */
	public long createBook(Book b) {
		// Inserts one book row and returns the new _id, or -1 if SQLite rejects the insert, as
		// SQLiteDatabase.insert reports.
		ContentValues initialValuesBook = new ContentValues();
		
		initialValuesBook.put(KEY_BOOKS_BOOKID, b.getBookId());
		initialValuesBook.put(KEY_BOOKS_AUTHOR, b.getAuthor());
		initialValuesBook.put(KEY_BOOKS_COLORING, b.getColoring());
		initialValuesBook.put(KEY_BOOKS_DESCRIPTION, b.getDescription());
		initialValuesBook.put(KEY_BOOKS_DRAWINGS, b.getDrawings());
		initialValuesBook.put(KEY_BOOKS_INKING, b.getInking());
		initialValuesBook.put(KEY_BOOKS_PUBLISHER, b.getPublisher());
		initialValuesBook.put(KEY_BOOKS_SERIES, b.getSeries());
		initialValuesBook.put(KEY_BOOKS_TEXTADAPTION, b.getTextadaption());
		initialValuesBook.put(KEY_BOOKS_TITLE, b.getTitle());
		initialValuesBook.put(KEY_BOOKS_GENRE, b.getGenre());
		initialValuesBook.put(KEY_BOOKS_TRANSLATOR, b.getTranslator());
		// The channels are passed as strings; the INTEGER column affinity converts numeric text
		// such as "128" back to the integer 128 on storage.
		initialValuesBook.put(KEY_BOOKS_MAINCOLOR_R, Integer.toString(b.getMaincolorR()));
		initialValuesBook.put(KEY_BOOKS_MAINCOLOR_G, Integer.toString(b.getMaincolorG()));
		initialValuesBook.put(KEY_BOOKS_MAINCOLOR_B, Integer.toString(b.getMaincolorB()));
		initialValuesBook.put(KEY_BOOKS_SUBCOLOR_R, Integer.toString(b.getSubcolorR()));
		initialValuesBook.put(KEY_BOOKS_SUBCOLOR_G, Integer.toString(b.getSubcolorG()));
		initialValuesBook.put(KEY_BOOKS_SUBCOLOR_B, Integer.toString(b.getSubcolorB()));
		initialValuesBook.put(KEY_BOOKS_DIRECTION, b.isDirection());
		
		// No conflict algorithm is given, so a rejected insert shows up as the -1 return rather
		// than as an exception.
		return mDb.insert(TABLE_BOOK, null, initialValuesBook);
	}
	
	/**
	 * Mehrere Seiten werden gleichzeitig in die Datenbank gespeichert
	 * @return anz. der geschriebenen Seiten
	 */
	public long createPages(List<Page> p){
		// i is declared outside the loops because its final value is the return value.
		int i;
		// All ContentValues are built first and inserted afterwards, so a getter that throws
		// leaves no page of this call in the table.
		List<ContentValues> initialValuesPage = new ArrayList<ContentValues>();
		for(i=0;i<p.size();i++){
			ContentValues tmp  = new ContentValues();
			
			tmp.put(KEY_PAGES_PAGEID, p.get(i).getPageId());
			tmp.put(KEY_PAGES_PAGENR, p.get(i).getPageNr());
			tmp.put(KEY_PAGES_TITLE, p.get(i).getTitle());
			tmp.put(KEY_PAGES_COLOR_R, p.get(i).getColorR());
			tmp.put(KEY_PAGES_COLOR_G, p.get(i).getColorG());
			tmp.put(KEY_PAGES_COLOR_B, p.get(i).getColorB());
			tmp.put(KEY_PAGES_FREE, p.get(i).isFree());
			tmp.put(KEY_PAGES_BOOKID, p.get(i).getBookId());
			// Adding at index i is the same as appending, since i equals the current list size on
			// each pass.
			initialValuesPage.add(i, tmp);
		}
		// Each page is a separate insert without a surrounding transaction, so rows inserted
		// before a rejected one stay stored.
		for(i=0;i<initialValuesPage.size();i++){
		       mDb.insert(TABLE_PAGE, null, initialValuesPage.get(i));
		}
		// After the loop i equals the number of pages, e.g. 12 for a list of 12; the row ids
		// returned by insert are not examined, so this is the count of insert attempts.
		return i;
	}
	
	/**
	 * Mehrere Hochformat-Panels werden gleichzeitig in die Datenbank gespeichert
	 * @return anz. der gespeicherten Panels
	 */
	public long createVPanels(List<PanelRect> p){
		// Builds vertex rows and panel rows in two lists, then writes all vertices before any
		// panel rows.
		List<ContentValues> initialValuesPanel = new ArrayList<ContentValues>();
		List<ContentValues> initialValuesPoints = new ArrayList<ContentValues>();
		
		int i;
		for(i=0;i<p.size();i++){
			// Polygon-Punkte in Tabelle schreiben
			Polygon poly = p.get(i).getPolygon();
			List<Point> tmpList = poly.getPolygon(); 
			// k numbers the vertices in outline order starting at 0; getPointsForPanel uses these
			// values to put each point back at its position.
			int k = 0;
			for (Point poi : tmpList) {
				ContentValues tmppoi = new ContentValues();
				tmppoi.put(KEY_POINTS_X, poi.x);
				tmppoi.put(KEY_POINTS_Y, poi.y);
				tmppoi.put(KEY_POINTS_INDEX, k);
				// Storing both panel id and page id on every vertex lets getPointsForPanel select
				// one panel's outline, and a panelId that also appears on another page does not
				// mix in because both ids are matched.
				tmppoi.put(KEY_POINTS_PANELID, p.get(i).getPanelId());
				tmppoi.put(KEY_POINTS_PAGEID, p.get(i).getPageId());
				initialValuesPoints.add(tmppoi);
				k++;
			}
					
			ContentValues tmp  = new ContentValues();
			
			tmp.put(KEY_PANELS_PANELID, p.get(i).getPanelId());
			tmp.put(KEY_PANELS_COLOR_R, p.get(i).getColorR());
			tmp.put(KEY_PANELS_COLOR_G, p.get(i).getColorG());
			tmp.put(KEY_PANELS_COLOR_B, p.get(i).getColorB());
			// The panel's Rect goes into the portrait position columns.
			tmp.put(KEY_PANELS_POS_PORT_LEFT, p.get(i).getPanel().left);
			tmp.put(KEY_PANELS_POS_PORT_TOP, p.get(i).getPanel().top);
			tmp.put(KEY_PANELS_POS_PORT_RIGHT, p.get(i).getPanel().right);
			tmp.put(KEY_PANELS_POS_PORT_BOTTOM, p.get(i).getPanel().bottom);
			tmp.put(KEY_PANELS_PAGEID, p.get(i).getPageId());
			initialValuesPanel.add(i, tmp);
		}
		// For 3 panels with 4 vertices each, this loop makes 12 inserts into points, followed by 3
		// into vpanel.
		for(int z = 0;z<initialValuesPoints.size();z++){
			mDb.insert(TABLE_POINTS, null, initialValuesPoints.get(z));
		}
		for(i=0;i<initialValuesPanel.size();i++){
		       mDb.insert(TABLE_VPANEL, null, initialValuesPanel.get(i));
		}
		// Returns the number of panels, not the number of vertices written.
		return i;
	}
	
	/**
	 * Mehrere Querformat-Panels werden gleichzeitig in die Datenbank gespeichert
	 * @return anz. der gespeicherten Panels
	 */
	public long createHPanels(List<PanelRect> p){
		// Works like createVPanels but for landscape rectangles: no vertices are written, and
		// panelNr is stored.
		List<ContentValues> initialValuesPanel = new ArrayList<ContentValues>();
		
		int i;
		for(i=0;i<p.size();i++){					
			ContentValues tmp  = new ContentValues();
			
			tmp.put(KEY_PANELS_PANELID, p.get(i).getPanelId());
			tmp.put(KEY_PANELS_PANELNR, p.get(i).getPanelNr());
			tmp.put(KEY_PANELS_COLOR_R, p.get(i).getColorR());
			tmp.put(KEY_PANELS_COLOR_G, p.get(i).getColorG());
			tmp.put(KEY_PANELS_COLOR_B, p.get(i).getColorB());
			// Takes its values from the same getPanel() Rect as the portrait writer, but writes
			// them to the land columns.
			tmp.put(KEY_PANELS_POS_LAND_LEFT, p.get(i).getPanel().left);
			tmp.put(KEY_PANELS_POS_LAND_TOP, p.get(i).getPanel().top);
			tmp.put(KEY_PANELS_POS_LAND_RIGHT, p.get(i).getPanel().right);
			tmp.put(KEY_PANELS_POS_LAND_BOTTOM, p.get(i).getPanel().bottom);
			tmp.put(KEY_PANELS_PAGEID, p.get(i).getPageId());
			initialValuesPanel.add(i, tmp);
		}
		for(i=0;i<initialValuesPanel.size();i++){
		       mDb.insert(TABLE_HPANEL, null, initialValuesPanel.get(i));
		}
		// i equals the list size, the count of insert attempts.
		return i;
	}
	
	/**
	 * Löscht ein Buch aus der Datenbank
	 * @param rowId row ID vom zu löschenden Buch
	 * @return true, wenn gelöscht wurde
	 */
	public boolean deleteBook(long rowId) {
		// The row id is a long concatenated into the WHERE clause, so only its digits reach the
		// SQL; page, panel and point rows belonging to the book are not touched here.
		return mDb.delete(TABLE_BOOK, KEY_BOOKS_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Löscht alle Bücher aus der Datenbank
	 * @return Anzahl der gelöschten Bücher
	 */
	public int deleteBooks() {
		// A null WHERE clause deletes every row, and delete reports the number removed.
		return mDb.delete(TABLE_BOOK, null, null);
	}
	
	/**
	 * Löscht eine Seite aus der Datenbank
	 * @param rowId row ID der zu löschenden Seite
	 * @return true, wenn gelöscht wurde
	 */
	public boolean deletePage(long rowId) {
		// Deletes by _id, not by pageId, so the page's panels and points remain in their tables.
		return mDb.delete(TABLE_PAGE, KEY_PAGES_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Löscht alle Seiten aus der Datenbank
	 * @return Anzahl der gelöschten Seiten
	 */
	public int deletePages(){
		return mDb.delete(TABLE_PAGE, null, null);
	}
	
	/**
	 * Löscht ein Panel der Datenbank
	 * @param rowId row ID des Panels
	 * @return true, wenn gelöscht wurde
	 */
	public boolean deleteVPanel(long rowId) {
		// Only the vpanel row is removed; its vertex rows in points stay.
		return mDb.delete(TABLE_VPANEL, KEY_PANELS_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Löscht ein Panel der Datenbank
	 * @param rowId row ID des Panels
	 * @return true, wenn gelöscht wurde
	 */
	public boolean deleteHPanel(long rowId) {
		return mDb.delete(TABLE_HPANEL, KEY_PANELS_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Löscht alle V-Panels aus der Datenbank
	 * @return Anzahl der gelöschten Panels
	 */
	public int deleteVPanels() {
		// Clears the vpanel table; the points table is left as is.
		return mDb.delete(TABLE_VPANEL, null, null);
	}
	
	/**
	 * Löscht alle H-Panels aus der Datenbank
	 * @return Anzahl der gelöschten Panels
	 */
	public int deleteHPanels() {
		return mDb.delete(TABLE_HPANEL, null, null);
	}
	
	/**
	 * Holt ein Buch aus der Datenbank
	 * @param rowId rowid des zu holenden Buches
	 * @return Book-Objekt oder null
	 * @throws SQLException
	 */
	public Book fetchBook(long rowId) throws SQLException {
		// Maps one book row onto a new Book, or returns null when no row has the given _id.
		Cursor mCursor;
		boolean direction;
		Book b = new Book();
		
		try{
			// The WHERE on the unique _id matches at most one row, so distinct=true has no effect
			// on the result.
			mCursor = mDb.query(true, TABLE_BOOK, new String[] {KEY_BOOKS_ROWID,
					KEY_BOOKS_BOOKID, KEY_BOOKS_AUTHOR, KEY_BOOKS_COLORING, KEY_BOOKS_DESCRIPTION,
					KEY_BOOKS_DRAWINGS, KEY_BOOKS_INKING, KEY_BOOKS_PUBLISHER, KEY_BOOKS_SERIES,
					KEY_BOOKS_TEXTADAPTION, KEY_BOOKS_TITLE, KEY_BOOKS_GENRE, KEY_BOOKS_TRANSLATOR,
					KEY_BOOKS_MAINCOLOR_R, KEY_BOOKS_MAINCOLOR_G, KEY_BOOKS_MAINCOLOR_B,
					KEY_BOOKS_SUBCOLOR_R, KEY_BOOKS_SUBCOLOR_G, KEY_BOOKS_SUBCOLOR_B,
					KEY_BOOKS_DIRECTION}, KEY_BOOKS_ROWID + "=" + rowId, null,null, null, null, null);
		
			if(mCursor != null){
				mCursor.moveToFirst();
			}
			
			if(mCursor.getCount()>0){
				// Column indexes follow the projection order above; index 0 (_id) is not copied
				// into the Book.
				b.setBookId(mCursor.getInt(1));
				b.setAuthor(mCursor.getString(2));
				b.setColoring(mCursor.getString(3));
				b.setDescription(mCursor.getString(4));
				b.setDrawings(mCursor.getString(5));
				b.setInking(mCursor.getString(6));
				b.setPublisher(mCursor.getString(7));
				b.setSeries(mCursor.getString(8));
				b.setTextadaption(mCursor.getString(9));
				b.setTitle(mCursor.getString(10));
				b.setGenre(mCursor.getString(11));
				b.setTranslator(mCursor.getString(12));
				b.setMaincolorR(mCursor.getInt(13));
				b.setMaincolorG(mCursor.getInt(14));
				b.setMaincolorB(mCursor.getInt(15));
				// Example: channels 255, 128 and 0 become Color.argb(255, 255, 128, 0), the opaque
				// color 0xFFFF8000.
				b.setMaincolor(Color.argb(255, mCursor.getInt(13), mCursor.getInt(14), mCursor.getInt(15)));
				b.setSubcolorR(mCursor.getInt(16));
				b.setSubcolorG(mCursor.getInt(17));
				b.setSubcolorB(mCursor.getInt(18));
				b.setSubcolor(Color.argb(255, mCursor.getInt(16), mCursor.getInt(17), mCursor.getInt(18)));
				// The stored boolean reads back as 1 or 0; any other value is treated as false.
				if(mCursor.getInt(19) == 1)
					direction = true;
				else
					direction = false;
				b.setDirection(direction);
				
				mCursor.close();
			}
			else{
				mCursor.close();
				// When no row matches, the cursor is closed before returning null.
				return null;
			}
		}catch(CursorIndexOutOfBoundsException e){
			// If a read goes past the cursor, the message is printed and the Book built so far,
			// possibly with default fields, is returned instead of null.
			System.out.println("fetchBook("+rowId+"): Kein Buch vorhanden");
		}
		
		return b;
	}
	
	/**
	 * Holt alle zu einem Buch dazugehörigen Seiten
	 * @return Liste der Seiten
	 * @throws SQLException
	 */
	public List<Page> fetchPagesFromBook(long bookId, Context context) throws SQLException {
		// Declared outside the try so the catch block can close it.
		Cursor mCursor = null;
		boolean free;
		List<Page> pages = new ArrayList<Page>();
		
		try{
			// bookId is not in the projection and setBookId is not called; no orderBy is given, so
			// page order is whatever SQLite returns.
			mCursor = mDb.query(true, TABLE_PAGE, new String[] {KEY_PAGES_ROWID, KEY_PAGES_PAGEID, KEY_PAGES_PAGENR,
		        KEY_PAGES_TITLE, KEY_PAGES_COLOR_R, KEY_PAGES_COLOR_G, KEY_PAGES_COLOR_B, 
		        KEY_PAGES_FREE}, KEY_PAGES_BOOKID + "="+ bookId, null, null, null, null, null);
			
			if(mCursor != null){
				mCursor.moveToFirst();
			}
			
			// For an empty result the cursor sits past the end, so the first getInt below throws
			// CursorIndexOutOfBoundsException; the catch then closes the cursor and the empty list
			// is returned.
			if(mCursor.getCount()!=-1){
				// do-while fits because moveToFirst has already placed the cursor on row 0;
				// moveToNext returns false after the last row and ends the loop.
				do{
					Page p = new Page(context);
					
					// The _id is kept as the page's row value, which is the key deletePage
					// expects.
					p.setPageRow(mCursor.getInt(0));
					p.setPageId(mCursor.getInt(1));
					p.setPageNr(mCursor.getInt(2));
					p.setTitle(mCursor.getString(3));
					p.setColorR(mCursor.getInt(4));
					p.setColorG(mCursor.getInt(5));
					p.setColorB(mCursor.getInt(6));
					if(mCursor.getInt(7)==1)
						free = true;
					else
						free = false;
					p.setFree(free);
					pages.add(p);
				}while(mCursor.moveToNext());
				mCursor.close();
			}
			else{
				pages = null;
			}
		}catch(CursorIndexOutOfBoundsException e){
			System.out.println("fetchPagesFromBook("+bookId+"): Keine Seiten vorhanden");
			if (mCursor != null) mCursor.close();
		}
		return pages;
	}
	
	/**
	 * Holt ein objekt einer Seite.
	 * @param bookId id des Buches, zu dem die Seite gehört
	 * @param pageId id der Seite, die geholt werden soll
	 * @param context Context einer Activity,um Resourcen holen zu können
	 * @return Page
	 * @throws SQLException
	 */
	public Page fetchPageFromBook(int bookId, int pageId, Context context) throws SQLException {
		// Selects one page by both book id and page id through raw SQL, with the two ints
		// concatenated into the WHERE clause.
		Cursor mCursor;
		boolean free;
		Page p = new Page(context);
		
		try{
			mCursor = mDb.rawQuery("SELECT _id, pageId, pageNr, title, color_r, color_g, color_b, free FROM page WHERE bookId="+ bookId + " AND pageId="+ pageId,null);
			
			if(mCursor != null){
				mCursor.moveToFirst();
			}
			
			// Unlike fetchPagesFromBook, this method reports a missing page by returning null.
			if(mCursor.getCount()>0){
					
					// Column 0 (_id) is selected but not copied, so no page row is set on this
					// object.
					p.setPageId(mCursor.getInt(1));
					p.setPageNr(mCursor.getInt(2));
					p.setTitle(mCursor.getString(3));
					p.setColorR(mCursor.getInt(4));
					p.setColorG(mCursor.getInt(5));
					p.setColorB(mCursor.getInt(6));
					if(mCursor.getInt(7)==1)
						free = true;
					else
						free = false;
					p.setFree(free);
					
				mCursor.close();
				// Returns inside the try, so the trailing return p is reached only through the
				// catch.
				return p;
			}
			else{
				mCursor.close();
				return null;
			}
		}catch(CursorIndexOutOfBoundsException e){
			System.out.println("fetchPageFromBook("+bookId+", "+pageId+"): Keine Seite vorhanden");
		}
		// Reached only after CursorIndexOutOfBoundsException, returning the freshly constructed
		// Page with its default fields.
		return p;
	}
	
	/**
	 * Holt alle Hochformat Panels einer Seite
	 * @param pageId 
	 * @return Liste der Panels einer Seite
	 * @throws SQLException
	 */
	public List<PanelRect> fetchVPanelsFromPage(int pageId) throws SQLException {
		// Builds portrait PanelRects for one page, each with its rectangle and its polygon
		// outline.
		Cursor mCursor = null;
		List<PanelRect> panels = new ArrayList<PanelRect>();

		try{
			// Column names are written as literals here and must stay in line with the KEY_PANELS_
			// constants and the vpanel schema.
			mCursor = mDb.query(true, TABLE_VPANEL, new String[] {"_id", "panelId", 
					"color_r", "color_g", "color_b", "posPortLeft", "posPortTop", 
					"posPortRight", "posPortBottom", "pageId"}, "pageId="+ pageId, null, null, null, null, null);
			
			if(mCursor != null){
				mCursor.moveToFirst();
			}
			
			if(mCursor.getCount()!=-1){
				do{
					PanelRect p = new PanelRect();
					
					p.setPanelId(mCursor.getInt(1));
					p.setColorR(mCursor.getInt(2));
					p.setColorG(mCursor.getInt(3));
					p.setColorB(mCursor.getInt(4));
					
					// Rect takes left, top, right and bottom, matching columns 5 to 8 of the
					// projection.
					Rect rect = new Rect(mCursor.getInt(5), mCursor.getInt(6), mCursor.getInt(7), mCursor.getInt(8));
					p.setPanel(rect);
					// Issues one extra points query per panel, so a page with 6 panels costs 7
					// queries in total.
					ArrayList<Point> points = getPointsForPanel(pageId, mCursor.getInt(1));
					p.setPolygon(points);	
					p.setPageId(mCursor.getInt(9));
					
					panels.add(p);
				}while(mCursor.moveToNext());
				mCursor.close();
			}
			else{
				panels = null;
			}
		}catch(CursorIndexOutOfBoundsException e){
			// Follows the same empty-result path as fetchPagesFromBook, so a page with no rows
			// yields an empty list.
			System.out.println("fetchPanelsFromPage("+pageId+"): Keine Panels vorhanden");
			if (mCursor != null) mCursor.close();
		}
		return panels;
	}
	
	/**
	 * Holt alle Polygonpunkte eines Panels aus einer Seite
	 * @param pageId
	 * @param panelId
	 * @return Liste von Polygonpunkten eines Panels
	 */
	private ArrayList<Point> getPointsForPanel(int pageId, int panelId) {
		// Rebuilds one panel's outline from the points rows that match both page id and panel id.
		Cursor mCursor = null;
		ArrayList<Point> points = new ArrayList<Point>();
		 
		try{
			// No ORDER BY is given; the loop below places each point at its stored indexId
			// instead.
			mCursor = mDb.rawQuery("SELECT _id, panelId, pageId, indexId, x, y FROM points WHERE pageId = "+ pageId + " AND panelId = " + panelId, null);
			
			if(mCursor != null){
				mCursor.moveToFirst();
			}
			
			if(mCursor.getCount()!=-1){
				do{
					Point poi = new Point();
					poi.x = mCursor.getInt(4);
					poi.y = mCursor.getInt(5);
					// ArrayList.add(index, e) throws IndexOutOfBoundsException when index exceeds
					// the current size, so rows must arrive with indexId 0, 1, 2 in order, as
					// createVPanels numbers them; e.g. rows 0 then 2 throw at 2 because the size
					// is then 1.
					points.add(mCursor.getInt(3), poi);
				}while(mCursor.moveToNext());
				mCursor.close();
			}
			else{
				points = null;
			}
			
		}catch(CursorIndexOutOfBoundsException e){
			// For an empty result the message is printed and the empty list is returned.
			System.out.println("fetchPoints From Page("+pageId+"), Panel ("+panelId+"): Keine Punkte vorhanden");
			if (mCursor != null) mCursor.close();
		}
		 
		return points;
	}

	
	/**
	 * Holt alle Querformat Panels einer Seite
	 * @param pageId 
	 * @return Liste der Panels einer Seite
	 * @throws SQLException
	 */
	public List<PanelRect> fetchHPanelsFromPage(int pageId) throws SQLException {
		// Builds landscape PanelRects from hpanel; unlike the portrait reader, it loads no polygon
		// and does not read panelNr.
		Cursor mCursor = null;
		List<PanelRect> panels = new ArrayList<PanelRect>();
		
		try{
			mCursor = mDb.query(true, TABLE_HPANEL, new String[] {"_id", "panelId", 
					"color_r", "color_g", "color_b", "posLandLeft", "posLandTop", 
					"posLandRight", "posLandBottom", "pageId"}, "pageId="+ pageId, null, null, null, null, null);
			
			if(mCursor != null){
				mCursor.moveToFirst();
			}
			
			if(mCursor.getCount()!=-1){
				do{
					PanelRect p = new PanelRect();
					
					p.setPanelId(mCursor.getInt(1));
					p.setColorR(mCursor.getInt(2));
					p.setColorG(mCursor.getInt(3));
					p.setColorB(mCursor.getInt(4));
					// Builds the Rect from the land position columns 5 to 8.
					Rect rect = new Rect(mCursor.getInt(5), mCursor.getInt(6), mCursor.getInt(7), mCursor.getInt(8));
					p.setPanel(rect);
					p.setPageId(mCursor.getInt(9));
					
					panels.add(p);
				}while(mCursor.moveToNext());
				mCursor.close();
			}
			else{
				panels = null;
			}
		}catch(CursorIndexOutOfBoundsException e){
			System.out.println("fetchPanelsFromPage("+pageId+"): Keine Panels vorhanden");
			if (mCursor != null) mCursor.close();
		}
		
		return panels;
	}
	
	/**
	 * Holt die größte rowId aus der Books-Table.
	 * @return rowId 
	 */
	public int fetchMaxBookRow(){
		int max;
	
		// An aggregate query always yields exactly one row, so moveToFirst succeeds even for an
		// empty table, where MAX is NULL.
		Cursor c = mDb.rawQuery("SELECT MAX("+ KEY_BOOKS_ROWID +") FROM book", null);
		c.moveToFirst();
		
		max = c.getInt(0);
		c.close();
		
		return max;
	}
	
	/**
	 * Holt die größte bookId aus der Books-Table.
	 * @return bookId 
	 */
	public int fetchMaxBookId(){
		int max;
		
		// Works on the application-level bookid, which can differ from the _id returned by
		// fetchMaxBookRow.
		Cursor c = mDb.rawQuery("SELECT MAX("+ KEY_BOOKS_BOOKID +") FROM book", null);
		c.moveToFirst();
		
		max = c.getInt(0);
		c.close();
		
		return max;
	}
	
	/**
	 * Zählt Bücher aus der Books-Table.
	 * @return anz. der Bücher
	 */
	public int countBooks(){
		int count;
		
		// COUNT(bookid) counts only rows whose bookid is not NULL; e.g. 3 books of which one has
		// no bookid give 2.
		Cursor c = mDb.rawQuery("SELECT COUNT("+ KEY_BOOKS_BOOKID +") FROM book", null);
		c.moveToFirst();
		
		count = c.getInt(0);
		c.close();
		
		return count;
	}
	
	/**
	 * Holt die größte rowId aus der Pages-Table.
	 * @return rowId 
	 */
	public int fetchMaxPageRow(){
		int max;
		
		// Uses the same single-row aggregate pattern as fetchMaxBookRow, over the page table.
		Cursor c = mDb.rawQuery("SELECT MAX("+ KEY_PAGES_ROWID+") FROM page", null);
		c.moveToFirst();
		
		max = c.getInt(0);
		c.close();
		
		return max;
	}
}
