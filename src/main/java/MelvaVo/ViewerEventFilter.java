package MelvaVo;

import GuiUtilities.Event.EventFilter;

import java.util.EventObject;

/**
 * Accepts only events about a series the viewer holds.
 */
public class ViewerEventFilter implements EventFilter
{
	private final Viewer viewer;

	public ViewerEventFilter(final Viewer viewer)
	{
		this.viewer = viewer;
	}

	/**
	 * The series is looked up by the event's source string, its series UID.
	 */
	public boolean accepts(final StudyEvent evt)
	{
		SessionSeries series = null;

		String seriesUid = evt.getSourceString();
		series = viewer.getModel().findSeries(seriesUid);

		return series != null;
	}

	public boolean acceptEvent(final EventObject evt)
	{
		// Every event passed in must be a StudyEvent, or the cast fails.
		return accepts((StudyEvent) evt);
	}
}
