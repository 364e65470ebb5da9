/*
 * Pans a view linked to a source view by the same offset the source was panned, converted from
 * physical units into image pixels and mirrored when the anchors sit on opposite edges. The
 * constructor captures the source view's anchor point. applyTo compares that anchor with each
 * target view's anchor, and computeTargetPoint turns startPoint into a pixel delta added to the
 * target's current pan. The two direction methods give the sign for each axis.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.ImageParameters;

import java.awt.geom.Point2D;

public class AnchorPointPanCommand extends LinkedViewHandler {
	private final Point2D startPoint;
	private final AnchorPoint startAnchor;

	public AnchorPointPanCommand(ImageView imageView, Point2D startPoint) {
		super(imageView);
		this.startPoint = startPoint;
		this.startAnchor = getImageView().getRenderContext().getDisplayParameters().getAnchorPoint();
	}

	@Override
	public void applyTo(FilmBox filmBox, boolean isActive) {
		ImageView imageView = filmBox.getCurrentView();
		AnchorPoint endAnchor = imageView.getRenderContext().getDisplayParameters().getAnchorPoint();
		// Inactive views whose anchor is not aligned with the source anchor are left alone; the
		// active view always pans.
		if (!AnchorPointUtils.areAligned(startAnchor, endAnchor) && !isActive) {
			return;
		}
		PanTarget endPoint = computeTargetPoint(imageView);
		imageView.pan(endPoint.getX(), endPoint.getY());
	}

	private PanTarget computeTargetPoint(ImageView imageView) {
		ImageViewport viewState = imageView.getRenderContext();
		ImageParameters imageParameters = imageView.getDataset().getImageParameters(imageView.getCurrentImageId());
		// convert the offset into image pixels
		double relDeltaPixelsX = startPoint.getX() / imageParameters.getPixelWidth();
		double relDeltaPixelsY = startPoint.getY() / imageParameters.getPixelHeight();
		AnchorPoint endAnchor = viewState.getDisplayParameters().getAnchorPoint();
		// The X delta takes its sign from verticalDirection and the Y delta from
		// horizontalDirection. For example, an offset of 10 with pixel width 0.5 gives 20 pixels,
		// which is added as -20 when the direction is -1.
		double panX2 = viewState.getPanX() + verticalDirection(startAnchor, endAnchor) * relDeltaPixelsX;
		double panY2 = viewState.getPanY() + horizontalDirection(startAnchor, endAnchor) * relDeltaPixelsY;
		return new PanTarget(new Point2D.Double(panX2, panY2));
	}

	/**
	 * Returns -1 only when both anchors lie on vertical edges and exactly one of them is on the
	 * top edge; any other pair gives 1.
	 */
	public static int horizontalDirection(AnchorPoint startAnchor, AnchorPoint endAnchor) {
		if (AnchorPointUtils.isVerticalEdge(startAnchor) && AnchorPointUtils.isVerticalEdge(endAnchor)) {
			boolean flip = AnchorPointUtils.isTopEdge(startAnchor) ^ AnchorPointUtils.isTopEdge(endAnchor);
			return flip ? -1 : 1;
		}
		return 1;
	}

	/**
	 * Returns -1 only when both anchors lie on horizontal edges and exactly one of them is on the
	 * left edge; otherwise it returns 1.
	 */
	public static int verticalDirection(AnchorPoint startAnchor, AnchorPoint endAnchor) {
		if (AnchorPointUtils.isHorizontalEdge(startAnchor) && AnchorPointUtils.isHorizontalEdge(endAnchor)) {
			boolean flip = AnchorPointUtils.isLeftEdge(startAnchor) ^ AnchorPointUtils.isLeftEdge(endAnchor);
			return flip ? -1 : 1;
		}
		return 1;
	}
}
