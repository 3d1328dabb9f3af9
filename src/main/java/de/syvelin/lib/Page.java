/*
 * Holds one page as plain fields behind getters and setters, with no logic between them. Because
 * the class is Serializable, a written page carries its ids, title, colour parts and both panel
 * lists, but not the background Bitmap, which is transient and reads back as null until
 * setBackground is called again. The constructor ignores its Context, so every new page starts
 * from the field defaults below. The panel-list getters and setters hand the list itself across,
 * so a change made through either one shows in the page.
 */
package de.syvelin.lib;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable model of one page of a book: its ids, title, colour, the background picture and
 * the panels of the page in portrait (vPanelList) and landscape (hPanelList) layout.
 */
public class Page implements Serializable {

	/**
	 * A fixed id, so streams written by this class stay readable while its fields remain
	 * compatible; changing the value makes earlier streams fail to read.
	 */
	private static final long serialVersionUID = 4711207534580266541L;

	private int pageRow = 0;
	private int pageId = 0;
	private int pageNr = 0;
	private int bookId = 0;
	private String title = "";
	private String path = "";
	private int colorR = 0;
	private int colorG = 0;
	private int colorB = 0;
	private boolean free = false;
	/**
	 * Skipped by serialization; after a read it is null, and the picture has to be loaded and set
	 * anew.
	 */
	private transient Bitmap background;
	/**
	 * Both lists start empty, so a new page never hands out a null list unless a setter is given
	 * null.
	 */
	private List<PanelRect> vPanelList = new ArrayList<PanelRect>();
	private List<PanelRect> hPanelList = new ArrayList<PanelRect>();

	public Page(Context context) {
	}

	public int getPageId() {
		return pageId;
	}
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	public int getPageNr() {
		return pageNr;
	}
	public void setPageNr(int pageNr) {
		this.pageNr = pageNr;
	}
	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getColorR() {
		return colorR;
	}
	public void setColorR(int colorR) {
		this.colorR = colorR;
	}
	public int getColorG() {
		return colorG;
	}
	public void setColorG(int colorG) {
		this.colorG = colorG;
	}
	public int getColorB() {
		return colorB;
	}
	public void setColorB(int colorB) {
		this.colorB = colorB;
	}
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}
	/**
	 * pageRow and path have setters only; nothing in this class reads them back.
	 */
	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public Bitmap getBackground() {
		return background;
	}
	public void setBackground(Bitmap background) {
		this.background = background;
	}
	/**
	 * The live list, not a copy: adding to it changes this page.
	 */
	public List<PanelRect> getvPanelList() {
		return vPanelList;
	}
	public void setvPanelList(List<PanelRect> vPanelList) {
		this.vPanelList = vPanelList;
	}
	public List<PanelRect> gethPanelList() {
		return hPanelList;
	}
	public void sethPanelList(List<PanelRect> hPanelList) {
		this.hPanelList = hPanelList;
	}
}
