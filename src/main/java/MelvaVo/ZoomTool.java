/*
 * Zooms an ImageView by mouse drag while keeping the pressed point fixed on the slice. The press
 * point is kept as dragAnchor; each drag step maps it to slice coordinates, applies an exponential
 * relative zoom, maps it again and pans by how far it moved. Each step then records a ZoomEdit and
 * fires an ImageViewPointEvent with the factor and the pixel pan.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public class ZoomTool extends DragCursorWrapTool {
	private static final String ZOOM_ICON_FILE = "zoom.png";
	/**
	 * null outside a press and release pair, and then applyDrag zooms without panning.
	 */
	private Point2D dragAnchor = null;

	public ZoomTool(ToolContext context) {
		super(context);
	}

	public void onMousePress(ImageView view, Point2D point) {
		super.onMousePress(view, point);
		dragAnchor = point;
	}

	public void onMouseRelease(ImageView view, Point2D point) {
		super.onMouseRelease(view, point);
		dragAnchor = null;
	}

	public void applyDrag(ImageView view, Point2D delta) {
		if (!view.getRenderContext().hasValidImage()) {
			return;
		}

		double oldZoom = view.getRenderContext().getPixelAspectZoom();

		ImageViewport viewState = view.getRenderContext();
		// Must be computed before the zoom, since the screen-to-slice transform changes with it.
		Point2D startDragAnchor = dragAnchor == null ? null : viewState.createSecondaryTransform().screenToSlicePoint(dragAnchor);

		// Factor is e^(-dy/100): dy = -100 gives e ≈ 2.72, dy = 0 gives 1, and dy = 50 gives about
		// 0.61, so equal drags in opposite directions cancel.
		double newZoom = Math.exp(-delta.getY() / 100);
		applyRelativeZoom(view, newZoom);

		Point2D panDelta = new Point2D.Double();
		if (dragAnchor != null) {
			Point2D newDragAnchor = viewState.createSecondaryTransform().screenToSlicePoint(dragAnchor);
			double oldPanX = viewState.getWritableDisplayParameters().getPanX();
			double oldPanY = viewState.getWritableDisplayParameters().getPanY();

			// The difference between the anchor's slice positions after and before the zoom is
			// added to the old pan to bring the anchor back under the cursor.
			panDelta.setLocation(newDragAnchor.getX() - startDragAnchor.getX(), newDragAnchor.getY() - startDragAnchor.getY());

			view.pan(oldPanX + panDelta.getX(), oldPanY + panDelta.getY());
		}

		// Without an anchor panDelta stays (0, 0), so the edit and event carry no pan.
		Point2D pixelPanDelta = PanTool.toPixelPoint(view, panDelta);
		view.getCurrentObject().addEdit(new ZoomEdit(view, oldZoom, pixelPanDelta));
		// Linked views (ZoomLinkTool) follow through the point event.
		view.getCurrentObject().fireEvent(new ImageViewPointEvent(view, newZoom, pixelPanDelta));
	}

	public Cursor getDefaultCursor() {
		return CursorFactory.getInstance(getFrame()).getZoomCursor();
	}

	public ImageIcon getIcon() {
		return IconLoader.getScaledIcon(ZOOM_ICON_FILE, 18, 18);
	}

	public static void zoomBy(ImageView view, double percent) {
		// percent is a multiplier, not a percentage: 1.25 takes a relative zoom of 2.0 to 2.5;
		// refreshAll follows so the view redraws outside a drag.
		applyRelativeZoom(view, percent);
		view.getDataSource().refreshAll();
	}

	private static void applyRelativeZoom(ImageView view, double percent) {
		double zoom = view.getRenderContext().getWritableDisplayParameters().getRelativeZoomFactor() * percent;
		view.zoom(zoom);
	}
}
