/*
 * Keeps the report actions of a ViewReportsFrameExtender in step with the viewer's selected image
 * view. On each event it enables them only when the selected film box holds a series that is
 * non-empty and not volume-based; otherwise it disables them.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

public class ReportStateListener implements EventListener {

	private Viewer viewer;
	public final ViewReportsFrameExtender extender;

	public ReportStateListener(final ViewReportsFrameExtender extender, final Viewer viewer) {
		this.extender = extender;
		this.viewer = viewer;
	}

	@Override
	public void eventReceived(final EventObject object) {
		// With no image layout the action state is left unchanged rather than disabled.
		if (this.viewer.getImageLayout() == null) {
			return;
		}
		final FilmBox container = this.viewer.getSelectedFilmBox();
		if (container == null) {
			this.extender.onActivate(false);
			return;
		}
		final ImageSeries imageSeries = container.getSeries();
		if (imageSeries == null) {
			this.extender.onActivate(false);
			return;
		}
		// An empty series or a volume-based one both disable. The extender further blocks enabling
		// while findings are hidden.
		if (!imageSeries.isEmpty() && !imageSeries.isVolumeBased()) {
			this.extender.onActivate(true);
		} else {
			this.extender.onActivate(false);
		}
	}
}
