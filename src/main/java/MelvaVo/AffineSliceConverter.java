/*
 * Adapts a fixed affine slice-to-screen transform and a panel size to the SliceToScreenConverter
 * interface. Point conversions in both directions pass the stored transform to RenderingUtils, so
 * every mapped point depends on the transform given at construction.
 */
package MelvaVo;

import com.syrobex.lib.rendering.SliceToScreenConverter;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class AffineSliceConverter implements SliceToScreenConverter {
	private final AffineTransform sliceToScreen;
	private final Dimension panelSize;

	public AffineSliceConverter(final AffineTransform sliceToScreen,
								final Dimension panelSize) {
		this.sliceToScreen = sliceToScreen;
		this.panelSize = panelSize;
	}

	public Point2D convertScreenToSlicePoint(final Point2D screenPoint) {
		return RenderingUtils.convertScreenToSlicePoint(sliceToScreen, screenPoint);
	}

	public Point2D convertSliceToScreenPoint(final Point2D slicePoint) {
		return RenderingUtils.convertSliceToScreenPoint(sliceToScreen, slicePoint);
	}

	public Dimension getPanelSize() {
		return panelSize;
	}

	/**
	 * Returns a new AffineTransform built from the stored one, so a caller can change the result
	 * without changing how this converter maps points.
	 */
	public AffineTransform getSliceToScreenTransform() {
		return new AffineTransform(sliceToScreen);
	}

	public Point2D convertScreenToSliceDisplacement(final Point2D displacement) {
		throw new UnsupportedOperationException();
	}

	public Point2D convertSliceToScreenDisplacement(final Point2D displacement) {
		throw new UnsupportedOperationException();
	}
}
