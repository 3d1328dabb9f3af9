/*
 * Feeds book icons to an Android adapter view, reducing every position modulo the list size so
 * that any int, even a negative one, maps to a book.
 */
package de.syvelin.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class BookAdapter extends BaseAdapter{

	Context context;
	List<Book> Booklist;

	public BookAdapter(Context context, List<Book> Booklist){
		this.context = context;
		this.Booklist = Booklist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call; convertView is not reused.
		ImageView imageView = new ImageView(context);

		// wrap the position into the range of the list
		position = position % Booklist.size();
		// Java's % keeps the dividend's sign, so with 3 books -4 gives -1, then 2. An empty list
		// makes % throw ArithmeticException.
		if (position < 0) {
			position = position + Booklist.size();
		}
		imageView.setImageBitmap(Booklist.get(position).getIcon());
		return imageView;
	}

	@Override
	public int getCount() {
		return Booklist.size();
	}

	@Override
	public Object getItem(int position) {
		int pos = position % Booklist.size();
		if (pos < 0) {
			pos = pos + Booklist.size();
		}
		// Returns the wrapped index as a boxed Integer, not the Book.
		return pos;
	}

	@Override
	public long getItemId(int position) {
		int pos = position % Booklist.size();
		if (pos < 0) {
			pos = pos + Booklist.size();
		}
		return pos;
	}

}
