package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.rendering.DisplayParameters;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

/**
 * The viewer's default mouse tool, window/level: a horizontal drag changes the window width and a
 * vertical drag the window centre, one unit a pixel.
 */
public class ViewerToolFactory extends DragCursorWrapTool {
	private static final String WINDOW_LEVEL_ICON_FILE = "windowlevel.png";

	public ViewerToolFactory(ToolContext context) {
		super(context);
	}

	public static ViewerToolFactory create(ToolContext context) {
		return new ViewerToolFactory(context);
	}

	public void applyDrag(ImageView view, Point2D delta) {
		// Without a valid image the drag is ignored, and the display parameters are neither
		// fetched for writing nor changed.
		if (!view.getRenderContext().hasValidImage()) {
			return;
		}
		DisplayParameters parameters = view.getRenderContext().getWritableDisplayParameters();
		WindowLevel windowLevel = parameters.getWindowLevel();
		// The width never drops below 1.
		double width = Math.max(1.0, windowLevel.getWidth() + delta.getX());
		// Example: width 400, centre 40 and a drag of (-10, +5) give width 390 and centre 45. A
		// drag of -500 on width 400 gives width 1, not -100.
		parameters.setWindowLevel(WindowLevel.createWindowLevelFromWidthCentre(width, windowLevel.getCentre() + delta.getY()));
		// The views are refreshed only after the new window/level is stored, so they repaint with
		// it.
		view.getDataSource().refreshAll();
	}

	public Cursor getDefaultCursor() {
		return UiResources.WINDOW_LEVEL_CURSOR;
	}

	public ImageIcon getIcon() {
		return IconLoader.getScaledIcon(WINDOW_LEVEL_ICON_FILE, 18, 18);
	}
}
