package com.syrobex.lib.rendering.renderableobject;

import DataStructures.CollectionUtilities;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * Will collapse a polygon into a minimal set of points.  If two adjacent points are on the same line, then
 * one of those points will be removed.  For complex polygons with interior points, the topology will be lost.
 * 
 * For example, a bow tie:
 * <pre>
 *     +--+--+
 *     |  |  |
 *     +--+--+
 * </pre>
 * May have left and right polygons removed depending on which order the points are processed.
 */
public class PolygonSimplifier {

	/**
	 * Treats everything are Point2D's.  Collapses the colinear elements and returns the resulting polygons
	 */
	public List simplify3D(List polygons, Transformer inputTransformer, Transformer outputTransformer) {
		// All input polygons are merged into one list and drawn as a single polygon before the
		// Area resolves overlaps.
		Area area = createArea(Collections.singletonList (CollectionUtilities.collect(polygons, inputTransformer)));

		// we made a single area, collapse it back into a set of polygons
		List areaLines = areaToPolygonPoints(area);

		return CollectionUtilities.collect(areaLines, listTransformer(outputTransformer));
	}

	/** Adds the second set of polygons to the first one, or subtracts it, and returns the resulting polygons */
	public List combine(List originalInput, Transformer input, List subtractedInput, Transformer subtractedTransformer, Transformer outputTransfomer, boolean union) {
		Area first = createArea(CollectionUtilities.collect(originalInput, listTransformer(input)));
		Area second = createArea(CollectionUtilities.collect(subtractedInput, listTransformer(subtractedTransformer)));
		if (union) {
			// Area add and subtract compute true geometric union and difference, so overlapping
			// input polygons do not double count.
			first.add(second);
		} else {
			first.subtract(second);
		}
		List areaLines = areaToPolygonPoints(first);

		return CollectionUtilities.collect(areaLines, listTransformer(outputTransfomer));
	}

	/** converts each internal list to a list by applying the transformer to it's element */
	public static Transformer listTransformer(final Transformer itemTransformer) {
		return new Transformer() {
			public Object transform(Object object) {
				return CollectionUtilities.collect((Collection)object, itemTransformer);
			}
		};
	}

	/**
	 * Create an area by going through each polygon in the <code>List</code> polygons and drawing it.
	 * The rules of the area, as far as I can tell are, every immediate edge becomes a boundary.
	 * Whatever was on the outside of the "boundary" becomes the inside of that boundary.
	 * <pre>
	 * A-----+---+----E
	 * |     |   |    |
	 * |     d---c    |
	 * |     |XXX|    |
	 * |     b---a    |
	 * +----------f   |
	 * |              |
	 * |              |
	 * D--------------G
	 * </pre>
	 *
	 * Above, assuming A, then B, then C, then D, the X's would not be filled since it would have doubly
	 * boundaries.  In this example, clockwise should be a solid fill, where as counterclockwise should
	 * be no pixel fill.  All areas that do not have two boundaries, regardless of direction, are pixel
	 * filled.
	 * 
	 * Another confusing example:
	 * <pre>
	 * A-----B  
	 * |     |  
	 * E--c---d 
	 * |  |XXX
	 * |  f---a 
	 * |      |
	 * |      |
	 * |      |
	 * |  
	 * D--------C
	 * </pre>
	 * The 'X' would not be filled if it was drawn counter clockwise.  It would be filled if drawn clockwise
	 */
	public Area createArea(List polygons) {

		// at least one polygon is expected
		assert polygons.size() > 0;

		//Create a path from the point list
		GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		for (Iterator p = polygons.iterator(); p.hasNext();) {
			List polygon = (List) p.next();
			for (int i =0; i<polygon.size(); i++) {
				Point2D point = (Point2D) polygon.get(i);
				// Coordinates are reduced to float, so sub-float precision in the input is lost in
				// the resulting area.
				float x = (float) point.getX();
				float y = (float) point.getY();
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			// Empty polygons add nothing to the path; a single point still produces a degenerate
			// closed subpath.
			if (!polygon.isEmpty()) {
				path.closePath();
			}
		}
		return new Area(path);
	}

	/**
	 * Create a set of points that represent the shape.
	 * <p>
	 * For example, an area created with subtraction such as:
	 * <pre>
	 * a---------c
	 * |     d---e
	 * |     |
	 * |     |   
	 * |     |  
	 * f-----g     
	 * </pre>
	 * may result in a bow tie, such as:
	 * <pre>
	 * a-----b,c   
	 * |     |/   
	 * h,e  d,g    
	 * |  /  |
	 * |/    |   
	 * f-----i  
	 * </pre>
	 * such that:
	 * a->b->h->g->(a#)->c->d->e->f
	 * ab bh hg  g(a#) ac cd de ef 
	 * 1  -1 1  -1     1  -1 1  l
	 * l  2  1  0      l  2  1  2
	 * 2  0  2  0      l  0  l  0
	 * </pre>
	 * Please note the two lines that overlap each other (a#, g).
	 */
	private List areaToPolygonPoints(Area area) {
		List polygons = new ArrayList();
		for (PathIterator i = area.getPathIterator(null); !i.isDone();) {
			List polygon = nextPolygon(i);
			if (polygon != null) {
				polygons.add(polygon);
			}
		}
		return polygons;
	}

	/** grab the next polygon.  Must use the path iterator for a hole.  Otherwise, there is no difference
	 * between a hole and a polygon with lines drawing back and forth over it.
	 * Return is <code>null</code> if there is no more polygons.
	 */
	private List nextPolygon(PathIterator i) {
		List polygon = null;
		for (; !i.isDone(); i.next()) {
			double[] doubles = new double[6];
			int type = i.currentSegment(doubles);
			double x = doubles[0];
			double y = doubles[1];

			if (type == PathIterator.SEG_MOVETO) {
				// A second move without a close means the path was not made of closed polygons,
				// which this parsing relies on.
				if (polygon != null) {
					throw new IllegalStateException("Unclosed polygon");
				}
				polygon = new ArrayList();
				polygon.add(new Point2D.Double(x, y));

			} else if (type == PathIterator.SEG_LINETO) {
				// Include each point only once
				polygon.add(new Point2D.Double(x, y));

			} else if (type == PathIterator.SEG_CLOSE) {
				// Step past the close segment before handing back the polygon
				i.next();
				return polygon;

			} else {
				// Area paths are flattened to straight lines here; quadratic or cubic segments are
				// not handled and raise this error.
				throw new IllegalStateException("Unexpected segment type " + type);
			}
		}
		return null;
	}
}
