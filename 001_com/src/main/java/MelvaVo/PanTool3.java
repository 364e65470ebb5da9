package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

/**
 * The pan tool of the mouse handlers: a drag moves the pressed view's image with the pointer.
 */
public class PanTool3 extends DragCursorWrapTool {
	private static final String PAN_ICON_FILE = "pan.png";

	public PanTool3(ToolContext context) {
		super(context);
	}

	public void applyDrag(ImageView view, Point2D delta) {
		if (!view.getRenderContext().hasValidImage()) {
			return;
		}

		// The screen delta is mapped to slice units, so the image follows the pointer at any zoom.
		ImageViewport viewState = view.getRenderContext();
		Point2D origin = viewState.createSecondaryTransform().screenToSlicePoint(new Point2D.Double());
		Point2D moved = viewState.createSecondaryTransform().screenToSlicePoint(delta);
		view.pan(viewState.getPanX2() + moved.getX() - origin.getX(), viewState.getPanY2() + moved.getY() - origin.getY());
		view.getDataSource().refreshAll();
	}

	public Cursor getDefaultCursor() {
		return UiResources.PAN_CURSOR;
	}

	public ImageIcon getIcon() {
		return IconLoader.getScaledIcon(PAN_ICON_FILE, 18, 18);
	}
}
