package GuiUtilities.Event;

import java.awt.AWTEvent;

/**
 * Describe something that wants to receive events from a {@link InterceptableEventQueue}.
 * Pass the implementor into the event queue and the event queue will give you all the details.
 */
public interface EventQueueInterceptor
{
    /**
     * This method is called before an event is processed on the EDT. It is only called for events at the bottom of the
     * event dispatch stack; events that are dispatched while another event is being processed do not trigger it.
     * @param event the event that will be dispatched. you get it before the dispatch method is called
     */
    void beforeDispatch(AWTEvent event);

    /**
     * This method is called if the dispatch of the event has completed successfully.<p>
     * The flag that is passed will indicate whether the event was dispatched from the main event pump only, or whether
     * a nested event pump fetched events while it was being dispatched, as happens when a modal dialog is opened.
     * @param event the event that was dispatcher
     * @param mainEventPump {@code true} if no nested event pump fetched events during the dispatch of this event,
     * {@code false} otherwise
     * @see {@link #beforeDispatch(AWTEvent)} for which events are reported
     */
    void dispatchSucceeded(AWTEvent event, boolean mainEventPump);

    /**
     * This is called if the dispatch method completed abnormally, that is if it threw an exception
     * @param event the event that was dispatched
     * @param throwable the unprocessed problem occurred
     */
    void dispatchFailed(AWTEvent event, Throwable throwable);

    /**
     * This method is called if this is the last recursive call because it reached the bottom of the event dispatch stack. This means
     * that this is called always for event on the top of the call stack of the main event pump. This method is always called if
     * {@link #beforeDispatch(AWTEvent)} was called before, no matter how the event processing itself completed
     * @param event the event that was dispatcher
     */
    void dispatchEnded(AWTEvent event);
}
