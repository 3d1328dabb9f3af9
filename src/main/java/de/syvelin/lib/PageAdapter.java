/*
 * Feeds a list of Page objects to an Android adapter view, building for each position a vertical
 * layout with a thumbnail from FileHandler above the page title. Every position is wrapped into
 * the list range with a modulo, so getView, getItem and getItemId agree on which page a position
 * means.
 */
package de.syvelin.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class PageAdapter extends BaseAdapter {

	private Context context;
	private List<Page> Pagelist;
	FileHandler fh = new FileHandler();
	/**
	 * Index of the page last rendered by getView, passed to getThumbFromSD as the thumbnail
	 * number.
	 */
	private int page_nr;


	public PageAdapter(Context context, List<Page> Pagelist) {
		this.context = context;
		this.Pagelist = Pagelist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is built on every call; convertView is not reused.
		LinearLayout v = new LinearLayout(context);
		TextView t = new TextView(context);
		ImageView iV = new ImageView(context);
		
		// Example with 5 pages: position 7 gives 2, and position -3 gives -3 % 5 = -3, which the
		// next step lifts to 2. The list must not be empty, or the modulo throws
		// ArithmeticException.
		int int_position = position % Pagelist.size();
		
		if (int_position < 0) {
			// Java maps to a negative modulo then
			int_position += Pagelist.size();
		}
		
		if (int_position<Pagelist.size()){
			page_nr = int_position;
		}
		
		Bitmap bg = fh.getThumbFromSD(context,page_nr);

		iV.setImageBitmap(bg);
		iV.setPadding(5, 5, 5, 5);
		t.setText(Pagelist.get(int_position).getTitle());
		t.setTextSize(15);
		t.setGravity(Gravity.CENTER_HORIZONTAL);
		t.setPadding(5,0,5,5);
		t.setTextColor(Color.WHITE);
		v.setOrientation(LinearLayout.VERTICAL);
		v.addView(iV);
		v.addView(t);

		return v;
	}

	@Override
	public int getCount() {
		return Pagelist.size();
	}

	@Override
	public Object getItem(int position) {
		int int_position = position % Pagelist.size();
		if (int_position < 0) {
			// Java maps to a negative modulo then
			int_position += Pagelist.size();
		}
		// Returns the wrapped index itself, boxed as an Integer, not the Page object.
		return int_position;
	}

	@Override
	public long getItemId(int position) {
		int int_position = position % Pagelist.size();
		if (int_position < 0) {
			// Java maps to a negative modulo then
			int_position += Pagelist.size();
		}
		return int_position;
	}
	
	/**
	 * Example: on a 1600-pixel-high screen, scaled(10) gives 1600 * 10 / 800 = 20 pixels.
	 */
	public int scaled(int dip){
		// scale relative to a reference screen height of 800 pixels
		return (int) (((float)context.getApplicationContext().getResources().getDisplayMetrics().heightPixels*(float)dip)/800F);	
	}
}
