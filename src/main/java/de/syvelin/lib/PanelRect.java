/*
 * Describes one panel region on a comic page: its bounding Rect, an outline Polygon, page and
 * panel ids, a panel number, an orientation flag and colour values. The ARGB value in color is
 * kept apart from colorR, colorG and colorB, and setting one does not change the others. Custom
 * serialization hooks let the object pass through Java serialization even though Rect is not
 * Serializable. The nested Polygon stores its own points the same way.
 */
package de.syvelin.lib;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PanelRect implements Serializable{
	private static final long serialVersionUID = 2684754026627090276L;
	private transient Rect panel = new Rect();
	private boolean orientation;
	private int panelNr = 0;
	private int panelId = 0;
	private int pageId = 0;
	private int colorR = 0;
	private int colorG = 0;
	private int colorB = 0;

	 /**
	  * Defaults to black at alpha 100 of 255, a partly see-through overlay.
	  */
	 private int color = Color.argb( 100, 0,0,0 );
	 private Polygon polygon = new Polygon();
	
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

	public int getPanelNr() {
		return panelNr;
	}

	public void setPanelNr(int panelNr) {
		this.panelNr = panelNr;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getPanelId() {
		return panelId;
	}

	public void setPanelId(int panelId) {
		this.panelId = panelId;
	}

	/**
	 * Stores the given Rect by reference, so a later four-int setPanel edits that same caller-held
	 * Rect in place.
	 */
	public void setPanel(Rect p){
		this.panel = p;
	}
	
	public void setPanel(int left, int top, int right, int bottom){
		this.panel.top = top;
		this.panel.left = left;
		this.panel.right = right;
		this.panel.bottom = bottom;
	}
	public Rect getPanel(){
		return this.panel;
	}
	public void setPanelColorPrime(int c){
		this.color = c;
	}
	public void setPanelColorPrime(int alpha, int red, int green, int blue){
		this.color = Color.argb(alpha,red,green,blue);
	}
	public int getPanelColorPrime(){
		return this.color;
	}
	
	public void setOrientation(boolean o){
		orientation = o;
	}
	public boolean getOrientation(){
		return orientation;
	}

	public Polygon getPolygon() {
		return this.polygon;
	}

	public void setPolygon(Polygon polygon) {
		this.polygon = polygon;
	}

	/**
	 * Replaces the list inside the existing Polygon rather than the Polygon itself, so anyone
	 * holding getPolygon() sees the new points.
	 */
	public void setPolygon(ArrayList<Point> points) {
		this.polygon.setPolygon(points);
		
	}

	/** Rect is not Serializable, so its four edges are written in its place. */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(panel.left);
		out.writeInt(panel.top);
		out.writeInt(panel.right);
		out.writeInt(panel.bottom);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Reads left, top, right and bottom in the order writeObject wrote them, which is also the
		// Rect constructor's argument order.
		panel = new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
	}
}
