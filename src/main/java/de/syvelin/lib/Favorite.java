/*
 * Serializable value holder for three ints, Book, Page and PanelRect, set together by the
 * constructor and readable or replaceable one at a time; no value is checked against the others.
 */
package de.syvelin.lib;

import java.io.Serializable;

public class Favorite implements Serializable {
	
	private static final long serialVersionUID = -5731400251790285038L;
	int Book;
	int Page;
	int PanelRect;
	
	public Favorite(int Book, int Page, int PanelRect){
		this.Book = Book;
		this.Page = Page;
		this.PanelRect = PanelRect;
	}

	public void setBook(int book) {
		Book = book;
	}

	public int getBook() {
		return Book;
	}

	public void setPage(int page) {
		Page = page;
	}

	public int getPage() {
		return Page;
	}

	public void setPanelRect(int panelRect) {
		PanelRect = panelRect;
	}

	public int getPanelRect() {
		return PanelRect;
	}

}
