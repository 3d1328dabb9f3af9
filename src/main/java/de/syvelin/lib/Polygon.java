/*
 * Wraps a list of Android Point objects as a serializable outline, writing the point count and
 * then each x and y through custom serialization hooks.
 */
package de.syvelin.lib;

import android.graphics.Point;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Polygon implements Serializable {
	private transient ArrayList<Point> polygon = new ArrayList<Point>();

	private static final long serialVersionUID = 2047672623690647926L;

	/**
	 * Returns the live list, so the caller's changes alter this polygon.
	 */
	public ArrayList<Point> getPolygon() {
		return polygon;
	}

	public void setPolygon(ArrayList<Point> polygon) {
		this.polygon = polygon;
	}

	/** Point is not Serializable, so the count and each x and y are written in its place. */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(polygon.size());
		for (Point p : polygon) {
			out.writeInt(p.x);
			out.writeInt(p.y);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int size = in.readInt();
		// A fresh list is needed because defaultReadObject leaves the transient field null.
		polygon = new ArrayList<Point>();
		for (int i = 0; i < size; i++) {
			polygon.add(new Point(in.readInt(), in.readInt()));
		}
	}
	
}
