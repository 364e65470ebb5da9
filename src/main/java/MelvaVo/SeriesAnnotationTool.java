/*
 * A tool whose per-view selection is the view's linked flag; it turns each position event into a
 * WindowLevelDeltaCommand at the event's coordinates.
 */
package MelvaVo;

import java.awt.Cursor;
import java.util.EventObject;

public class SeriesAnnotationTool extends BaseTool {
	public static final Cursor cursor = UiResources.WINDOW_LEVEL_CURSOR;

	public SeriesAnnotationTool(Viewer panel) {
		super(panel, ImageViewPositionEvent.class, cursor, UiResources.LINKED_WINDOW_LEVEL_CURSOR);
	}

	@Override
	public boolean isSelectedFor(ViewportTool view) {
		return view.isLinked();
	}

	@Override
	public void setSelectedFor(ViewportTool view, boolean isSelected) {
		view.setLinked(isSelected);
	}

	public LinkedViewHandler createAnnotation(ImageViewPositionEvent event) {
		return new WindowLevelDeltaCommand(event.getSource(), event.getX(), event.getY());
	}

	/**
	 * Any event that is not an ImageViewPositionEvent throws ClassCastException.
	 */
	@Override
	public LinkedViewHandler createHandler(EventObject event) {
		return createAnnotation((ImageViewPositionEvent) event);
	}
}
