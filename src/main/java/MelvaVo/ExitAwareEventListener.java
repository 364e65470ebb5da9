/*
 * Singleton listener that follows a four-stage sequence of ListenerStateEvents and handles
 * ObjectEvents by possibly exiting the GUI. A stage is accepted only right after its predecessor
 * from the same source, and once stage four is accepted, further state events are ignored. An
 * ObjectEvent exits only if the data source manager is initialized and stage four has not been
 * reached, then always unregisters the listener.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Handler.GUIExitHandler;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class ExitAwareEventListener implements EventListener
{
	private static final ListenerStateEvent initialEvent = new ListenerStateEvent(new Object(), null);
	/**
	 * Must come after initialEvent: the constructor runs here and the instance field lastEvent
	 * reads initialEvent, which would still be null if declared later.
	 */
	private static final ExitAwareEventListener INSTANCE = new ExitAwareEventListener();
	private static final Map STATE_TRANSITIONS;
	private ListenerStateEvent lastEvent = initialEvent;

	static
	{
		STATE_TRANSITIONS = new HashMap();
		STATE_TRANSITIONS.put(ListenerState.STAGE_ONE, null);
		STATE_TRANSITIONS.put(ListenerState.STAGE_TWO, ListenerState.STAGE_ONE);
		STATE_TRANSITIONS.put(ListenerState.STAGE_THREE, ListenerState.STAGE_TWO);
		STATE_TRANSITIONS.put(ListenerState.STAGE_FOUR, ListenerState.STAGE_THREE);
	} 

	private ExitAwareEventListener()
	{
	} 

	@Override
	public void eventReceived(EventObject event)
	{
		if (event instanceof ListenerStateEvent)
		{
			handleStateEvent((ListenerStateEvent)event);
		} 
		else if (event instanceof ObjectEvent)
		{
			handleExit((ObjectEvent)event);
		} 
	} 

	private void handleExit(ObjectEvent event)
	{
		if (DataSourceManager.getInstance().isInitialized() && !isClosing())
		{
			GUIExitHandler.exitNow();
		} 
		unregister();
	} 

	private void handleStateEvent(ListenerStateEvent event)
	{
		if (isClosing())
		{
			return;
		} 

		if (lastEvent.getSource() != event.getSource())
		{
			lastEvent = initialEvent;
		} 

		// Example: a STAGE_THREE event is accepted only if the last accepted payload is STAGE_TWO;
		// STAGE_ONE maps to null, matching initialEvent's null payload.
		ListenerState listenerState = (ListenerState)STATE_TRANSITIONS.get(event.getPayload());
		if (lastEvent.getPayload() == listenerState)
		{
			lastEvent = event;
		} 
	} 

	private boolean isClosing()
	{
		return lastEvent.getPayload() == ListenerState.STAGE_FOUR;
	} 

	public static void register()
	{
		ExceptionDispatcher.getInstance().addListener(ListenerStateEvent.class, INSTANCE);
		ExceptionDispatcher.getInstance().addListener(ObjectEvent.class, INSTANCE);
	} 

	public static void unregister()
	{
		ExceptionDispatcher.getInstance().removeListener(ListenerStateEvent.class, INSTANCE);
		ExceptionDispatcher.getInstance().removeListener(ObjectEvent.class, INSTANCE);
	} 
}
