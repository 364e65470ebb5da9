package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.awt.Component;
import java.util.EventObject;

/**
 * finds the frames and components that an event came from
 */
public class EventSources
{
	/**
	 * get the viewing context of the originator of the event
	 * 
	 * @param event
	 *            originator
	 * @return the frame context
	 */
	public static ToolContext getViewingContext(final EventObject event)
	{
		// Returns null when the source is not a Component.
		return (ToolContext) findFrame(event, ToolContext.class);
	}

	public static Viewer getWindowFrom(final EventObject event)
	{
		return (Viewer) findFrame(event, Viewer.class);
	}

	public static HelpSource getBaseFrameFrom(final EventObject eventObject)
	{
		return findFrame(eventObject, HelpSource.class);
	}

	/**
	 * desiredClass must be HelpSource or a subtype, otherwise IllegalArgumentException is thrown.
	 * This keeps the cast below valid.
	 */
	private static HelpSource findFrame(final EventObject event, final Class desiredClass)
	{
		if(!HelpSource.class.isAssignableFrom(desiredClass))
		{
			throw new IllegalArgumentException("desiredClass must be a subclass of BaseFrame, not " + desiredClass);
		}

		return (HelpSource) findAncestor(event, desiredClass);
	}

	public static Component findAncestor(final EventObject event, final Class componentClass)
	{
		// Sources that are not Swing components, such as plain model objects, yield null.
		if(event == null || !(event.getSource()instanceof Component))
		{
			return null;
		}

		return GuiUtilities.getAncestorOfClass((Component) event.getSource(), componentClass);
	}
}
