package MelvaVo;

import GuiUtilities.Event.EventFilter;

import java.util.EventObject;

/**
 * Accepts only events whose source names a tool registered with the viewer.
 */
public class ViewerEventFilter implements EventFilter
{
	private final Viewer viewer;

	public ViewerEventFilter(final Viewer viewer)
	{
		this.viewer = viewer;
	}

	/**
	 * The tool is looked up by the event's source string.
	 */
	public boolean accepts(final StudyEvent evt)
	{
		Tool tool = null;

		String toolName = evt.getSourceString();
		tool = viewer.getToolsContext().getToolRegistry().findTool(toolName);

		return tool != null;
	}

	public boolean acceptEvent(final EventObject evt)
	{
		// Every event passed in must be a StudyEvent, or the cast fails.
		return accepts((StudyEvent) evt);
	}
}
