/*
 * Holds one app-wide set of reader state: the current book, page and panel indexes plus cpage and
 * cpanel, the book and favorite lists, and handles to the assets, a DbAdapter and the "pref"
 * preferences, all taken from the Context in the constructor. getApplication builds the shared
 * instance on its first call and returns that same object afterwards, so the Context given to
 * later calls is not used. Getters and setters hand out and replace the stored references
 * directly, with no copying.
 */
package de.syvelin.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import de.syvelin.crlib.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyApplication implements Serializable{
	private static final long serialVersionUID = -150658902943905277L;


	public static final String APP_NAME	="ComicReader";
	
	private int book, page, panel, cpage, cpanel; 
	private String versionName="";
	/**
	 * Shared instance created lazily by getApplication; it stays null until the first call.
	 */
	private static MyApplication application;
	/**
	 * Null until setBooks is called, unlike Fav, which starts as an empty list.
	 */
	private List<Book> Books;
	private List<Favorite> Fav = new ArrayList<Favorite>(); 
	private AssetManager assets;
	private DbAdapter dbHelper;
	private SharedPreferences prefs;
	private int bookId;

	public MyApplication(Context c) {
		book = 0;
	 	page = 0;
	 	panel = 0;
		cpage = 0;
		cpanel = 0;
		versionName = "";
		dbHelper = new DbAdapter(c);
		this.assets = c.getAssets();
		this.prefs = c.getSharedPreferences("pref",Context.MODE_PRIVATE);
		// The bookId string resource must hold a decimal integer, otherwise Integer.parseInt
		// throws and construction fails.
		bookId = Integer.parseInt(c.getResources().getString(R.string.bookId));
	    // A failed package lookup leaves versionName as an empty string, so callers get "" instead
	    // of null.
	    try {
	    	versionName = c.getPackageManager().getPackageInfo(
	                c.getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        versionName = "";
			e.printStackTrace();
	    }
	}
	
	public static MyApplication getApplication(Context c){
		if (application==null ){
			application = new MyApplication(c);
		}
		return application;
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public void setPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public DbAdapter getDbHelper() {
		return dbHelper;
	}

	public void setDbHelper(DbAdapter dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	
	public int getBook() {
		return book;
	}

	public void setBook(int book) {
		this.book = book;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPanel() {
		return panel;
	}

	public void setPanel(int panel) {
		this.panel = panel;
	}

	public int getCpage() {
		return cpage;
	}

	public void setCpage(int cpage) {
		this.cpage = cpage;
	}

	public int getCpanel() {
		return cpanel;
	}

	public void setCpanel(int cpanel) {
		this.cpanel = cpanel;
	}

	public List<Book> getBooks() {
		return Books;
	}

	public void setBooks(List<Book> books) {
		Books = books;
	}

	public List<Favorite> getFav() {
		return Fav;
	}

	public void setFav(List<Favorite> fav) {
		Fav = fav;
	}

	public AssetManager getAssets() {
		return assets;
	}

	public void setAssets(AssetManager assets) {
		this.assets = assets;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
