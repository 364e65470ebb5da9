package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringCheck;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smackx.ChatState;

/**
 * This class handles the event dispatching and storage of chat messages.
 */
public class ChatMessageDispatcher {

  private List/*ChatMessage*/ messages = Lists.newArrayList();
  private List/*ChatEventListener*/ listeners = Lists.newArrayList();
  private final ChatParticipant localParticipant;
  private ChatParticipant remoteParticipant;

  public ChatMessageDispatcher(ChatParticipant localParticipant, ChatParticipant remoteParticipant) {
    this.localParticipant = localParticipant;
    this.remoteParticipant = remoteParticipant;
  }

  /**
   * Adds an incoming message to the dispatch queue.  Blank or null messages are ignored.
   */
  public void addInboundMessage(String message, Date date) {
    addMessage(message, date, MessageDirection.Inbound);
  }

  /**
   * Add an outgoing message to the queue.  Blank or null messages are ignored.
   */
  public void addOutboundMessage(String message, Date date) {
    addMessage(message, date, MessageDirection.Outbound);
  }

  /**
   * Change who this conversation is with
   */
  public void setRemoteParticipant(ChatParticipant remoteParticipant) {
    this.remoteParticipant = remoteParticipant;
  }

  /**
   * Add the message in the selected direction.
   */
  private void addMessage(String message, Date messageDate, MessageDirection direction) {
    // Every add method must run on the event dispatch thread; this check enforces it.
    EventQueueUtilities.ensureEventDispatcherThread();

    if (StringCheck.isStringBlank(message)) {
      return;
    }
    appendMessage(new ChatMessage(message, direction, MessageType.Chat, localParticipant, remoteParticipant,
        messageDate));
  }

  /**
   * Adds a historical inbound message.
   */
  public void addHistoricalInboundMessage(String message, Date messageDate) {
    EventQueueUtilities.ensureEventDispatcherThread();

    if (StringCheck.isStringBlank(message)) {
      return;
    }
    ChatMessage chatMessage = new ChatMessage(message, MessageDirection.Inbound, MessageType.Chat,
        localParticipant, remoteParticipant, messageDate, true);
    appendMessage(chatMessage);
  }

  /**
   * Add a system message to the queue.  The message is not checked for blank content.
   */
  public void addSystemMessage(String message, Date date, MessageDirection messageDirection) {
    EventQueueUtilities.ensureEventDispatcherThread();

    appendMessage(new ChatMessage(message, messageDirection, MessageType.System, localParticipant,
        remoteParticipant, date));
  }

  /**
   * Add the request in the selected direction.
   */
  public void addPhoneNumberRequest(MessageDirection messageDirection, Date messageDate) {
    EventQueueUtilities.ensureEventDispatcherThread();

    String action = null;
    if (messageDirection.equals(MessageDirection.Outbound)) {
      // Uses whichever participant is current at call time. A null remoteParticipant throws
      // NullPointerException.
      action = "You requested " + remoteParticipant.getLabel() + "'s phone number";
    } else {
      action = remoteParticipant.getLabel() + " has requested your phone number";
    }
    action = "<" + action + ">";
    appendMessage(new ChatMessage(action, messageDirection, MessageType.PhoneRequestAction, localParticipant,
        remoteParticipant, messageDate));
  }

  /**
   * Add the view order actions to the chat.
   */
  public void addViewOrderActions(MessageDirection messageDirection, List/*ViewOrder*/ viewOrderActions, Date messageDate) {
    EventQueueUtilities.ensureEventDispatcherThread();

    for (Object viewOrderAction : viewOrderActions) {
      ViewOrder viewOrder = (ViewOrder) viewOrderAction;
      // Each view order becomes its own message and its own listener notification, all sharing one
      // timestamp.
      appendMessage(new ChatMessage(viewOrder, messageDirection, MessageType.ViewOrderAction, localParticipant,
          remoteParticipant, messageDate));
    }
  }

  /**
   * Add an event listener.
   */
  public void addListener(ChatEventListener chatEventListener) {
    // The listener list is not synchronized. Adding or removing must happen on the thread that
    // notifies, or the copy in notifyListeners can fail.
    listeners.add(chatEventListener);
  }

  /**
   * Remove the listener if exists.
   */
  public void removeListener(ChatEventListener chatEventListener) {
    listeners.remove(chatEventListener);
  }

  /**
   * Get all the messages in the queue.
   */
  public List/*ChatMessage*/ getMessages() {
    // Returns a copy, so callers cannot change the stored history.
    return new ArrayList(messages);
  }

  public void addChatStateEvent(ChatState chatState) {
    notifyChatState(chatState, remoteParticipant);
  }

  public void appendMessage(ChatMessage chatMessage) {
    // Only the add is locked. Listeners are notified outside the lock, so a listener that calls
    // back into this class does not hold it.
    synchronized (this) {
      messages.add(chatMessage);
    }

    notifyListeners(chatMessage);
  }

  private void notifyListeners(ChatMessage chatMessage) {
    List/*ChatEventListener*/ notifyListeners;
    // Iterates over a snapshot so a listener can add or remove listeners during a callback without
    // a ConcurrentModificationException.
    notifyListeners = new ArrayList(listeners);
    for (Object listener : notifyListeners) {
      ChatEventListener chatEventListener = (ChatEventListener) listener;
      chatEventListener.onPacket(chatMessage);
    }
  }

  private void notifyChatState(ChatState chatState, ChatParticipant remoteParticipant) {
    List/*ChatEventListener*/ notifyListeners;
    notifyListeners = new ArrayList(listeners);
    for (Object notifyListener : notifyListeners) {
      ChatEventListener chatEventListener = (ChatEventListener) notifyListener;
      chatEventListener.onChatStateChanged(chatState, remoteParticipant);
    }
  }
}
