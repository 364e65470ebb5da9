/*
 * Builds a Swing chat tab whose transcript lives in a ChatMessageDispatcher and is rendered by a
 * ChatTranscriptPane. Text typed in the input area is sent on Enter through sendText to the
 * outbox. The outbox reports received messages, chat states, errors and sent messages back through
 * the listener registered in the constructor. Typing activity seen by an IdleInputMonitor becomes
 * outgoing chat states. The hasIncoming flag is the state that sendChatState,
 * handleRemoteChatState, sendText, handleIncomingMessage and updatePresence share to decide when
 * chat states flow. updatePresence and setOnline drive the status bar and whether input is
 * enabled.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringCheck;

import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.tab.CloseableTab;
import com.syrobex.lib.logging.DebugManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * Chat tab with a transcript, an input box, two action buttons and a status bar. Handlers assert
 * they run on the event dispatch thread. Callbacks reach them through the static forward* helpers:
 * onMessageReceived goes to handleIncomingMessage and onMessageSent goes to handleOutgoingMessage.
 */
public class ChatPanel extends JPanel implements CloseableTab
{
    /**
     * Both labels also serve as the action command keys, since the create*Action methods put the
     * same string under NAME and ACTION_COMMAND_KEY.
     */
    private static final String SEND_LINK_TEXT = "Send link to current study";
    private static final String ASK_PHONE_TEXT = "Ask for phone #";
    /**
     * Every line shown in the transcript is added through this object; transcriptView only renders
     * it.
     */
    private final ChatMessageDispatcher transcript;
    private final ChatTranscriptPane transcriptView;
    private final JTextArea inputArea;
    /**
     * Watches inputArea; typingNotifier is registered and unregistered on it, and showSentMessage
     * reports activity to it.
     */
    private final CollectionListener messageInput;
    private final SelectionHandler chatLog;
    private final Action phoneAction;
    private final Action linkAction;
    private final Lifecycle typingNotifier;
    /**
     * Shared instance that gets the first chance at each inbound and outbound message; when it
     * returns true, the message is not added here.
     */
    private final MessageRouter messageRouter;
    private final StatusPanel statusBar;
    private final ContactInfoController rosterHeader;
    /**
     * Carries outgoing text and chat states, and delivers the conversation callbacks registered
     * through onContactAdded.
     */
    private final ChatOutbox outbox;
    /**
     * Raw list. The notify methods cast each element to ImageListener.
     */
    private final List listeners = Lists.newArrayList();
    /**
     * Also the remote label until a contact is known, through getChatName.
     */
    private final String conversationId;
    /**
     * Read by sendChatState and handleRemoteChatState. Set by sendText and handleIncomingMessage,
     * and cleared by updatePresence when the contact is offline.
     */
    private boolean hasIncoming;

    public ChatPanel(ChatParticipant localParticipant, String conversationId, ChatOutbox outbox, SelectionHandler chatLog)
    {
        super(new BorderLayout());

        this.conversationId = conversationId;
        this.chatLog = chatLog;

        messageRouter = MessageRouter.getInstance();
        this.outbox = outbox;
        // The four callbacks of this listener reach handleIncomingMessage, handleRemoteChatState,
        // handleError and handleOutgoingMessage.
        this.outbox.onContactAdded(createMessageListener());

        phoneAction = createPhoneRequestAction(ASK_PHONE_TEXT);
        linkAction = createSendLinkAction(SEND_LINK_TEXT);

        statusBar = new StatusPanel();
        // Hidden until updatePresence or setOnline has a message to show.
        statusBar.setPanelVisible(false);

        rosterHeader = new ContactInfoController();
        // Until updatePresence supplies a contact, the remote label is the conversation id.
        ChatParticipant remoteParticipant = createNameProvider(null);

        // The remote participant set here is replaced on each updatePresence call through
        // updateParticipant.
        transcript = new ChatMessageDispatcher(localParticipant, remoteParticipant);
        transcriptView = new ChatTranscriptPane(transcript, new ChatMessageRouter());

        inputArea = new JTextArea();
        // Word wrapping pairs with HORIZONTAL_SCROLLBAR_NEVER in createSouthPanel, so long input
        // wraps instead of scrolling sideways.
        inputArea.setLineWrap(true);
        inputArea.setWrapStyleWord(true);
        inputArea.setFocusable(true);
        inputArea.setRows(4);

        Action sendAction = createSendAction("Send", inputArea);
        // Plain Enter runs the send action. "Send" is both its name and its command key.
        inputArea.getActionMap().put(sendAction.getValue(Action.ACTION_COMMAND_KEY), sendAction);
        // Overrides the text area's own Enter binding, so Enter sends instead of inserting a
        // newline.
        inputArea.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                sendAction.getValue(Action.ACTION_COMMAND_KEY));

        JPanel southPanel = createSouthPanel();
        add(createCenterPanel(), BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);

        messageInput = new IdleInputMonitor(inputArea);
        typingNotifier = createTypingListener();
        // Lifecycle stop sends composing and start sends paused; see createTypingListener.
        messageInput.onAdded(typingNotifier);

        // Lets links in the transcript open orders; see createHyperlinkListener.
        transcriptView.addHyperlinkListener(createHyperlinkListener());

        // While false, chat states are neither sent nor shown. A sent message or a received
        // non-blank one sets it.
        hasIncoming = false;
    }
    

    private JPanel createCenterPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());

        // The roster header sits above the scrolling transcript and the status bar below it.
        JScrollPane scrollPane = new JScrollPane(transcriptView);

        panel.add(rosterHeader.getComponent(), BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(statusBar.getComponent(), BorderLayout.SOUTH);

        return panel;
    }

    private JPanel createSouthPanel()
    {
        JPanel buttons = createButtonPanel(
                phoneAction,
                linkAction);

        // The buttons go above the input box in the south panel.
        JScrollPane inputPane = new JScrollPane(inputArea);
        inputPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(buttons, BorderLayout.NORTH);
        panel.add(inputPane, BorderLayout.CENTER);

        return panel;
    }

    private static JPanel createButtonPanel(Action... actions) {
        JPanel panel = new JPanel();
        // Left-aligned, with 8 px horizontal and 3 px vertical gaps between buttons.
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 3));
        panel.setFocusable(false);
        for (Action action : actions) {
            // The button takes its text and enabled state from the Action, so setInputEnabled
            // disables the buttons by disabling the actions.
            panel.add(new JButton(action));
        }
        return panel;
    }

    public String getConversationId() {
        return conversationId;
    }

    @Override
    public void requestFocus()
    {
        // Focus requests on the tab go to the input box.
        inputArea.requestFocusInWindow();
    }

    /**
     * Listeners hear imageAdded or imageRemoved, with the outbox, when the two buttons are
     * pressed. Duplicates are kept and notified once per entry.
     */
    public void addListener(ImageListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(ImageListener listener)
    {
        // Removes only the first matching entry when a listener was added more than once.
        listeners.remove(listener);
    }

    public void updatePresence(RosterContact contact) {
        // The header is updated even for a null contact, before the offline check.
        rosterHeader.update(contact);

        // A null contact is checked with a null presence. Going offline clears hasIncoming, so
        // chat states stop until the next message.
        if (PresenceStatus.isOffline(contact == null ? null : contact.getComputedRosterPresence()))
        {
            ChatParticipant remote = createNameProvider(contact);
            // The name comes from the same label rules as the transcript, so a null contact is
            // named by the conversation id.
            String line = remote.getLabel() + " is offline. Messages you send will be delivered when " + remote.getLabel() + " comes online.";
            statusBar.showInfo(line);
            statusBar.setPanelVisible(true);
            hasIncoming = false;
        }
        else
        {
            statusBar.clearMessage();
            statusBar.setPanelVisible(false);
        }

        // Runs for online and offline contacts alike.
        updateParticipant(contact);

        // Needed because the status bar's visibility may have changed the layout.
        revalidate();
    }

    private void updateParticipant(final RosterContact contact)
    {
        transcript.setRemoteParticipant(createNameProvider(contact));
    }

    private ChatParticipant createNameProvider(final RosterContact item)
    {
        return new ChatParticipant()
        {
            @Override
            public String getLabel()
            {
                // Computed on every call from the captured contact: null gives the conversation
                // id, a blank full name gives the unescaped bare address, and otherwise the full
                // name is used.
                if (item == null)
                {
                    return getChatName(ChatPanel.this);
                }
                if (StringCheck.isStringBlank(item.getFullName()))
                {
                    return XmppAddressUtils.unescapeBareJid(item.getBareAddress());
                }
                else
                {
                    return item.getFullName();
                }
            }
        };
    }

    @Override
    public boolean isClosingAllowed()
    {
        return true;
    }

    @Override
    public void tabCloseButtonPressed()
    {
    }

    /**
     * true means signed out: an error is shown and input is disabled.
     */
    public void setOnline(boolean offline)
    {
        // Must be called on the event dispatch thread, like the handlers.
        EventQueueUtilities.ensureEventDispatcherThread();
        if(offline)
        {
            statusBar.showError("You are no longer signed in to chat.");
            statusBar.setPanelVisible(true);
            // Disabling also unregisters the typing notifier, so no chat states are produced while
            // signed out.
            setInputEnabled(false);
        }
        else
        {
            statusBar.clearMessage();
            statusBar.setPanelVisible(false);
            // Removed first so that setInputEnabled(true) adds it back once.
            messageInput.onRemoved(typingNotifier);
            setInputEnabled(true);
        }
    }

    private void setInputEnabled(boolean enabled)
    {
        if(enabled)
        {
            // Adding and removing typingNotifier here ties chat-state generation to whether input
            // is enabled.
            messageInput.onAdded(typingNotifier);
        }
        else
        {
            messageInput.onRemoved(typingNotifier);
        }
        // Colours come from fresh default components so they follow the current look and feel. The
        // disabled text uses the label colour darkened twice.
        Color foreground = enabled ? new JTextArea().getForeground() : new JLabel().getForeground().darker().darker();
        Color background = enabled ? new JTextArea().getBackground() : new JPanel().getBackground();
        // setEditable rather than setEnabled, so the text stays visible and selectable while
        // locked.
        inputArea.setEditable(enabled);
        phoneAction.setEnabled(enabled);
        linkAction.setEnabled(enabled);
        inputArea.setBackground(background);
        inputArea.setForeground(foreground);
    }

    /**
     * Tells every listener imageRemoved with the outbox. The send-link action below calls
     * imageAdded instead.
     */
    private Action createPhoneRequestAction(final String name)
    {
        return new AbstractAction()
        {
            {
                putValue(Action.NAME, name);
                putValue(Action.ACTION_COMMAND_KEY, name);
            }
            @Override
            public void actionPerformed(ActionEvent e)
            {
                detachFrom(ChatPanel.this);
            }
        };
    }

    private Action createSendLinkAction(final String name)
    {
        return new AbstractAction()
        {
            {
                putValue(Action.NAME, name);
                putValue(Action.ACTION_COMMAND_KEY, name);
            }
            @Override
            public void actionPerformed(ActionEvent e)
            {
                attachTo(ChatPanel.this);
            }
        };
    }

    private void notifyDetached()
    {
        // The cast holds because addListener, which takes an ImageListener, is the only code that
        // adds to listeners. A listener that adds or removes listeners during this loop makes the
        // ArrayList iterator throw ConcurrentModificationException.
        for(Iterator it = listeners.iterator(); it.hasNext(); )
        {
            ImageListener listener = (ImageListener)it.next();
            listener.imageRemoved(outbox);
        }
    }

    private void notifyAttached()
    {
        for(Iterator it = listeners.iterator(); it.hasNext(); )
        {
            ImageListener listener = (ImageListener)it.next();
            listener.imageAdded(outbox);
        }
    }

    private HyperlinkListener createHyperlinkListener()
    {
        return new HyperlinkListener()
        {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent)
            {
                // Only activated links that MelvaVoUrl treats as open URLs are parsed and
                // passed to the chat log handler. Malformed ones are logged; all others are
                // ignored.
                if(hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    URL logUrl = hyperlinkEvent.getURL();
                    // Swing gives a null URL when the link text could not be turned into a URL.
                    if(logUrl == null)
                    {
                        return;
                    }
                    if(!MelvaVoUrl.isOpenUrl(logUrl))
                    {
                        return;
                    }

                    try
                    {
                        // Throws MalformedURLException for an unparsable order, which is caught
                        // below; the trace and the handler call run only after a successful parse.
                        ViewOrder order = MelvaVoUrl.parseOrderUrl(logUrl);
                        DebugManager.getDefault().printTrace("Opening chat order hyperlink: " + logUrl.toString());
                        getChatLog(ChatPanel.this).handle(order);
                    }
                    catch(MalformedURLException mURLe)
                    {
                        DebugManager.getDefault().printException("Cannot open order: error parsing URL " + logUrl, mURLe);
                    }
                }
            }
        };
    }

    private Lifecycle createTypingListener()
    {
        return new Lifecycle()
        {
            @Override
            public void stop()
            {
                // Both states pass through sendChatState, so they are dropped while hasIncoming is
                // false.
                forwardTypingState(ChatPanel.this, ChatState.composing);
            }
            @Override
            public void start()
            {
                forwardTypingState(ChatPanel.this, ChatState.paused);
            }
        };
    }

    private ChatConversationListener createMessageListener()
    {
        return new ChatConversationListener()
        {
            @Override
            public void onMessageReceived(Message message)
            {
                forwardOutgoing(ChatPanel.this, message);
            }
            @Override
            public void onChatState(ChatState chatState)
            {
                // Remote states are shown only once hasIncoming is set; see handleRemoteChatState.
                forwardRemoteState(ChatPanel.this, chatState);
            }
            @Override
            public void onError(int errorCode, String errorText)
            {
                forwardError(ChatPanel.this, errorCode, errorText);
            }
            @Override
            public void onMessageSent(Message message)
            {
                forwardIncoming(ChatPanel.this, message);
            }
        };
    }

    private void handleOutgoingMessage(Message message)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        // The router may consume the message. Otherwise it is shown as sent with the current time
        // and the input monitor is marked active.
        if(messageRouter.dispatchOutbound(message, transcript, MessageRouter.timeSource))
        {
            return;
        }
        // Runs only for messages the router did not consume.
        showSentMessage(message);
    }

    private void handleIncomingMessage(Message message)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Blank bodies are dropped before hasIncoming is set, so they do not start chat-state
        // traffic.
        if(message.getBody() == null || message.getBody().trim().isEmpty())
        {
            return;
        }
        // The full message body is written to the debug log.
        Log.debug("Chat text msg received [" + message.getBody() + "]");
        hasIncoming = true;
        // Null when the message carries no delay information.
        DelayInformation di = XmppDelayUtils.getDelayInformation(message);
        // A message carrying delay information keeps its own stamp. All others use the current
        // time.
        MessageTimestamp timeStamp = di == null ? MessageRouter.timeSource : createTimestamp(di);
        if(messageRouter.dispatchInbound(message, transcript, timeStamp))
        {
            return;
        }
        // Reached only when the router returns false; delayed messages keep their own stamp here.
        transcript.addInboundMessage(message.getBody(), timeStamp.getTimestamp());
    }

    private void showSentMessage(Message message)
    {
        transcript.addOutboundMessage(message.getBody(), MessageRouter.timeSource.getTimestamp());
        // Activity is reported for each outgoing message that is shown, not for those the router
        // consumed.
        messageInput.onActiveChanged(true);
    }

    private void handleError(int errorCode, String errorText)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Errors with code 503 are not shown in the transcript.
        if(errorCode == 503)
        {
            return;
        }
        // The error text is prefixed with "Error: " and shown as an inbound system message stamped
        // with the current time.
        transcript.addSystemMessage("Error: " + errorText, MessageRouter.timeSource.getTimestamp(), MessageDirection.Inbound);
    }

    private void handleRemoteChatState(ChatState chatState)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Remote states arriving before any message was exchanged are discarded, not queued.
        if(!hasIncoming)
        {
            return;
        }
        Log.debug("Remote participant chat state changed to [" + chatState.toString() + "]");
        transcript.addChatStateEvent(chatState);
    }

    private Action createSendAction(final String key, final JTextComponent textComponent)
    {
        return new AbstractAction()
        {
            {
                putValue(Action.NAME, key);
                putValue(Action.ACTION_COMMAND_KEY, key);
            }
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String input = textComponent.getText();
                // The box is cleared even when the input is blank and nothing is sent.
                textComponent.setText("");
                forwardSend(ChatPanel.this, input);
            }
        };
    }

    private void sendText(String input)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Blank input returns here without setting hasIncoming, so it does not enable chat states.
        if(StringCheck.isStringBlank(input))
        {
            return;
        }
        // Sending a message also opens the way for chat states.
        hasIncoming = true;
        // The transcript is not updated here; the text appears when the outbox reports it sent,
        // through onMessageSent, handleOutgoingMessage and showSentMessage.
        outbox.onStatusMessage(input);
    }

    private void sendChatState(ChatState chatState)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        if(!hasIncoming)
        {
            return; // no chat states until a message has been exchanged
        }
        // Outgoing states go straight to the outbox with no check for a repeated state.
        outbox.onChatStateChanged(chatState);
    }

    private MessageTimestamp createTimestamp(final DelayInformation information)
    {
        return new MessageTimestamp()
        {
            @Override
            public boolean isDelayed()
            {
                // Marks the timestamp as delayed, unlike MessageRouter.timeSource, which
                // handleIncomingMessage uses when no delay information exists.
                return true;
            }
            @Override
            public Date getTimestamp()
            {
                return information.getStamp();
            }
        };
    }

    public static String getChatName(ChatPanel chatPanel)
    {
        // Also the fallback remote label used by createNameProvider when no contact is known.
        return chatPanel.conversationId;
    }

    public static void detachFrom(ChatPanel chatPanel)
    {
        chatPanel.notifyDetached();
    }

    public static void attachTo(ChatPanel chatPanel)
    {
        chatPanel.notifyAttached();
    }

    /**
     * Used by the hyperlink listener to pass parsed orders to the handler given at construction.
     */
    public static SelectionHandler getChatLog(ChatPanel chatPanel)
    {
        return chatPanel.chatLog;
    }

    /**
     * Called by the typing Lifecycle; sendChatState applies the hasIncoming gate.
     */
    public static void forwardTypingState(ChatPanel chatPanel, ChatState chatState)
    {
        chatPanel.sendChatState(chatState);
    }

    public static void forwardOutgoing(ChatPanel chatPanel, Message message)
    {
        chatPanel.handleIncomingMessage(message);
    }

    public static void forwardRemoteState(ChatPanel chatPanel, ChatState chatState)
    {
        chatPanel.handleRemoteChatState(chatState);
    }

    public static void forwardError(ChatPanel chatPanel, int errorCode, String errorText)
    {
        chatPanel.handleError(errorCode, errorText);
    }

    /**
     * Reached from onMessageSent, so sent messages are shown by handleOutgoingMessage.
     */
    public static void forwardIncoming(ChatPanel chatPanel, Message message)
    {
        chatPanel.handleOutgoingMessage(message);
    }

    /**
     * Reached from the Enter-key action with the text read before the box was cleared.
     */
    public static void forwardSend(ChatPanel chatPanel, String input)
    {
        chatPanel.sendText(input);
    }
}
