/*
 * Converts points and displacements in both directions between slice coordinates and screen
 * coordinates, and exposes the panel size and the slice-to-screen affine transform.
 */
package com.syrobex.lib.rendering;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public interface SliceToScreenConverter {

	public Dimension getPanelSize();

	public AffineTransform getSliceToScreenTransform();

	public Point2D convertSliceToScreenPoint(Point2D imagePoint);

	public Point2D convertScreenToSlicePoint(Point2D imagePoint);

	public Point2D convertSliceToScreenDisplacement(Point2D displacement);

	public Point2D convertScreenToSliceDisplacement(Point2D displacement);
}
