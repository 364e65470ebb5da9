package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugManager;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ChatState;

/**
 * Queues chat actions and sends them to the session's active channels,
 * or else to its fallback channel; also passes chat events on to listeners.
 */
public class ChatChannelDispatcher implements ChatOutbox {

    /** Name of this dispatcher, used in log messages. */
    private final String name;
    /**
     * Supplies the active and fallback channels at each flush.
     */
    private final ChatChannelRegistry session;

    /**
     * Actions waiting to be sent, oldest first.
     * <p>
     * Only touched on the event dispatch thread.
     */
    private final List pendingActions = Lists.newLinkedList();

    /**
     * Listeners notified of chat events.
     */
    private final List listeners = Lists.newArrayList();

    /**
     * Sets up for the given name.
     */
    public ChatChannelDispatcher(String name, ChatChannelRegistry session) {
        this.name = name;
        this.session = session;
    }

    /**
     * The same listener added twice is registered twice, and each fire method then calls it twice.
     */
    @Override
    public void onContactAdded(ChatConversationListener c) {
        // Listeners are kept in a plain list; the fire methods iterate over a copy.
        listeners.add(c);
    }

    @Override
    public void onContactRemoved(ChatConversationListener c) {
        // List.remove drops only the first occurrence, so a listener added twice stays registered
        // once.
        listeners.remove(c);
    }

    @Override
    public void onStatusMessage(String format) {
        // Each event is queued and then flushed, so any actions still waiting from earlier go out
        // first, in arrival order.
        pendingActions.add(textAction(format));
        flushPending();
    }

    @Override
    public void onChatStateChanged(ChatState chatState) {
        pendingActions.add(chatStateAction(chatState));
        flushPending();
    }

    @Override
    public void onInvitation(MessageSource message) {
        pendingActions.add(messageAction(message));
        flushPending();
    }

    /**
     * Drops all pending actions and listeners.
     */
    public void clear() {
        // Queued actions are dropped without being sent.
        pendingActions.clear();
        listeners.clear();
    }

    public void fireMessageReceived(Message message) {
        // copy the list before iterating so a handler may add or remove listeners
        for (Iterator i = Lists.newArrayList(listeners).iterator(); i.hasNext();)
            ((ChatConversationListener) i.next()).onMessageReceived(message);
    }

    public void fireChatState(ChatState status) {
        for (Iterator i = Lists.newArrayList(listeners).iterator(); i.hasNext();)
            ((ChatConversationListener) i.next()).onChatState(status);
    }

    /**
     * The source argument reaches listeners as onError's errorCode and the message as its
     * errorText.
     */
    public void fireIndexedText(int source, String message) {
        for (Iterator i = Lists.newArrayList(listeners).iterator(); i.hasNext();)
            ((ChatConversationListener) i.next()).onError(source, message);
    }

    public void fireMessageSent(Message message) {
        for (Iterator i = Lists.newArrayList(listeners).iterator(); i.hasNext();)
            ((ChatConversationListener) i.next()).onMessageSent(message);
    }

    /**
     * Processes the queue of pending actions, in FIFO order.  If there is no channel
     * to send to, the actions stay queued until the next call to this method.
     * <p>
     * Must be called on the event dispatch thread.
     */
    public void flushPending() {
        // pendingActions has no synchronization; confining all flushes to the event dispatch
        // thread keeps the queue consistent.
        EventQueueUtilities.ensureEventDispatcherThread();

        // look at the state of the session
        ChatConversation fallback = session.getFallbackChannel();
        // Channels are read afresh at every flush, so a channel that becomes active later receives
        // whatever is still queued.
        List activeChannels = session.getActiveChannels();

        // pick the set of channels to receive our messages
        List channelsToMessage = Lists.newLinkedList();

        // the active channels, or else the fallback channel
        if (activeChannels.isEmpty() && (fallback != null)) {
            // The fallback gets actions only while no channel is active; once any channel is
            // active, it gets nothing.
            channelsToMessage.add(fallback);
        } else {
            // With no active channels and no fallback this adds nothing, and the check below keeps
            // the queue.
            channelsToMessage.addAll(activeChannels);
        }

        // put it all off until later if there is no channel for us right now
        if (channelsToMessage.isEmpty()) {
            // Logged on every delayed flush, not just the first.
            DebugManager.getDefault().printWarning("Delaying dispatching for " + name);
            // Returning here keeps every pending action, including the one just queued, for the
            // next flush.
            return;
        }

        // copy and clear up front, so actions queued while sending wait for the next call
        List actions = Lists.newLinkedList(pendingActions);
        // Copied and cleared first, so actions queued while sending wait for the next flush.
        pendingActions.clear();

        // Walk over both loops
        for (Iterator channel = channelsToMessage.iterator(); channel.hasNext();) {
            // Channels are the outer loop, so every action reaches one channel before any reaches
            // the next; two channels and three actions make six apply calls.
            ChatConversation c = (ChatConversation) channel.next();
            for (Iterator act = actions.iterator(); act.hasNext();) {
                ((ChatAction) act.next()).apply(c);
            }
        }
    }

    /**
     * Returns an action suitable for sending the given sendable message.
     */
    private ChatAction messageAction(final MessageSource message) {
        return new ChatAction() {
            @Override
            public void apply(ChatConversation ch) {
                // Called once per channel, so each channel's send gets its own createMessage()
                // result.
                Message instance = message.createMessage();
                // The log shows the body of the instance actually sent on this channel.
                printSendLog(ch, instance.getBody());
                // drop it into the channel
                ch.sendMessage(instance);
            }
        };
    }

    private ChatAction chatStateAction(final ChatState status) {
        return new ChatAction() {
            @Override
            public void apply(ChatConversation ch) {
                // Chat state is set on each channel without a log line, unlike text and messages.
                ch.setChatState(status);
            }
        };
    }

    private ChatAction textAction(final String message) {
        return new ChatAction() {
            @Override
            public void apply(ChatConversation ch) {
                printSendLog(ch, message);
                // The same string goes to every channel, whereas messageAction builds a new
                // Message per channel.
                ch.sendText(message);
            }
        };
    }

    private static void printSendLog(ChatConversation ch, String body) {
        DebugManager.getDefault().printDebug(
                "Sending message " + body + " to " + ch.getRoster().getJidString()
                        + " using thread: " + ch.getThreadId());
    }

}
