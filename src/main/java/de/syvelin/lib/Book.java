/*
 * Holds one book's metadata, colors, icon and page list as a serializable data object, with most
 * fields public and also reachable through getters and setters. The icon is transient, so it is
 * lost on serialization and must be set again through one of the setIcon overloads. The packed
 * colors maincolor and subcolor are stored apart from the separate R, G and B int fields, and
 * setting one never updates the other.
 */
package de.syvelin.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Book implements Serializable {
	
	/**
	 * Fixed id so stored Book data still deserializes while the fields stay compatible; changing
	 * it makes earlier serialized objects unreadable.
	 */
	private static final long serialVersionUID = -3555821956853361701L;
	
	/**
	 * Transient, so it is null after deserialization until setIcon is called again.
	 */
	private transient Bitmap icon;
	/**
	 * Defaults to black with alpha 100 of 255, so it is partly transparent until a setter replaces
	 * it.
	 */
	private int maincolor = Color.argb(100, 0, 0, 0);
	private int subcolor = Color.argb(100, 0, 0, 0);
	
	/**
	 * setPageList stores the caller's list object and getPageList returns that same list, so the
	 * caller's edits change this book's pages.
	 */
	private List<Page> pageList = new ArrayList<Page>();
	
	
	public int bookRow = 0;
	public int bookId = 0;
	public String author = "";
	public String coloring = "";
	public String description = "";
	public String drawings = "";
	public String inking = "";
	public String publisher = "";
	public String series = "";
	public String textadaption = "";
	public String title = "";
	public String translator = "";
	/**
	 * Plain channel values that nothing here combines into maincolor or subcolor; callers must
	 * pass them to the three-argument setters themselves.
	 */
	public int maincolorR = 0;
	public int maincolorG = 0;
	public int maincolorB = 0;
	public int subcolorR = 0;
	public int subcolorG = 0;
	public int subcolorB = 0;
	
	public String genre = "";
	
	public boolean direction = false;
	
	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public int getBookRow() {
		return bookRow;
	}
	public void setBookRow(int bookRow) {
		this.bookRow = bookRow;
	}
	public int getMaincolorR() {
		return maincolorR;
	}
	public void setMaincolorR(int maincolorR) {
		this.maincolorR = maincolorR;
	}
	public int getMaincolorG() {
		return maincolorG;
	}
	public void setMaincolorG(int maincolorG) {
		this.maincolorG = maincolorG;
	}
	public int getMaincolorB() {
		return maincolorB;
	}
	public void setMaincolorB(int maincolorB) {
		this.maincolorB = maincolorB;
	}
	public int getSubcolorR() {
		return subcolorR;
	}
	public void setSubcolorR(int subcolorR) {
		this.subcolorR = subcolorR;
	}
	public int getSubcolorG() {
		return subcolorG;
	}
	public void setSubcolorG(int subcolorG) {
		this.subcolorG = subcolorG;
	}
	public int getSubcolorB() {
		return subcolorB;
	}
	public void setSubcolorB(int subcolorB) {
		this.subcolorB = subcolorB;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getColoring() {
		return coloring;
	}
	public void setColoring(String coloring) {
		this.coloring = coloring;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDrawings() {
		return drawings;
	}
	public void setDrawings(String drawings) {
		this.drawings = drawings;
	}
	public String getInking() {
		return inking;
	}
	public void setInking(String inking) {
		this.inking = inking;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public String getTextadaption() {
		return textadaption;
	}
	public void setTextadaption(String textadaption) {
		this.textadaption = textadaption;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTranslator() {
		return translator;
	}
	public void setTranslator(String translator) {
		this.translator = translator;
	}
	public boolean isDirection() {
		return direction;
	}
	public void setDirection(boolean direction) {
		this.direction = direction;
	}
	public void setPageList(List<Page> pageList) {
		this.pageList = pageList;
	}
	public List<Page> getPageList(){
		return this.pageList;
	}
	
	public Book() {
	}
	
	public void setIcon(Bitmap bitmap) {
		this.icon = bitmap;
	}
	
	public void setIcon(int resource, Context c) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// Disabling scaling decodes the resource at its stored pixel size instead of resizing it
		// for screen density.
		ops.inScaled = false;
		this.icon = BitmapFactory.decodeResource(c.getResources(), resource, ops);
	}
	
	public Bitmap getIcon() {
		return icon;
	}
	
	public int getMaincolor() {
		return maincolor;
	}
	
	public int getSubcolor() {
		return subcolor;
	}
	
	/**
	 * Takes an already packed ARGB int unchanged, including its alpha.
	 */
	public void setMaincolor(int i) {
		maincolor = i;
	}
	
	/**
	 * Always opaque: r=255, g=0, b=0 gives 0xFFFF0000.
	 */
	public void setMaincolor(int r, int g, int b) {
		maincolor = Color.argb(255, r, g, b);
	}
	
	public void setSubcolor(int i) {
		subcolor = i;
	}
	
	public void setSubcolor(int r, int g, int b) {
		subcolor = Color.argb(255, r, g, b);
	}
}
