package de.syvelin.lib;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable wrapper around a list of points forming a panel outline.
 */
public class Polygon implements Serializable {
	private ArrayList<Point> polygon = new ArrayList<Point>();

	private static final long serialVersionUID = 2047672623690647926L;

	public ArrayList<Point> getPolygon() {
		return polygon;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it.
	 */
	public void setPolygon(ArrayList<Point> polygon) {
		this.polygon = polygon;
	}
	
}
