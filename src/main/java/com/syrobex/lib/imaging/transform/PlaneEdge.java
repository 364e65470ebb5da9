/*
 * A closed set of four named edge constants. The constructor is private, so instances can be
 * compared by identity.
 */
package com.syrobex.lib.imaging.transform;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Enumerates the four edges of a plane.
 */
public class PlaneEdge {
	public static PlaneEdge LEFT_EDGE = new PlaneEdge("Left edge");
	public static PlaneEdge RIGHT_EDGE = new PlaneEdge("Right edge");
	public static PlaneEdge TOP_EDGE = new PlaneEdge("Top edge");
	public static PlaneEdge BOTTOM_EDGE = new PlaneEdge("Bottom edge");

	/**
	 * This list is declared after the constants, so they already exist when it is built. It
	 * iterates left, right, top, bottom and rejects modification.
	 */
	private static List mEdgeList = Collections.unmodifiableList(Arrays.asList(new PlaneEdge[] {LEFT_EDGE, RIGHT_EDGE,
			TOP_EDGE, BOTTOM_EDGE}));

	private String mName;

	private PlaneEdge(String name) {
		mName = name;
	}

	public String toString() {
		return mName;
	}

	public static Iterator edgeIterator() {
		return mEdgeList.iterator();
	}
}
