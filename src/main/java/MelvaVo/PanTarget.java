/*
 * Holds a pan destination point and exposes its X and Y coordinates.
 */
package MelvaVo;

import java.awt.geom.Point2D;

public class PanTarget {
	private final Point2D point;

	public PanTarget(Point2D panTarget) {
		point = panTarget;
	}

	public double getX() {
		return point.getX();
	}

	public double getY() {
		return point.getY();
	}
}
