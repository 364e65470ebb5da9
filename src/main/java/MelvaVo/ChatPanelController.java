/*
 * Builds a chat session, roster model, chat window, presence selector and two roster panels, then
 * routes events between them through anonymous listeners held in fields. The constructor creates
 * the components, then the listeners, starts disabled with default features, and only then
 * registers the listeners and extension providers. presenceModel holds the presence last applied,
 * and an observer copies it into the selector; state holds the feature set, which login replaces.
 * Event-bus control events either save and reconnect the session or tear everything down through
 * unregisterListeners. Outgoing messages are built lazily by MessageSource objects that the roster
 * channels or outboxes call.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.viewer.im.model.RosterPresence;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jivesoftware.smack.packet.Message;

public class ChatPanelController{

	/**
	 * Title and text of the error dialog that buildStudyMessage shows when the study context is
	 * not visible.
	 */
	private static final String NO_STUDY_TITLE = "No current study";
	private static final String NO_STUDY_MESSAGE = "Cannot send the message since there is no current study";
	private final ChatConnection session;
	private final MultiTablePanel panel;
	private final ChatWindow messenger;
	private final ViewerListener rosterView;
	private final RosterModel connectionState;
	private final ViewerInfo studyContext;
	private final ChannelEventListener connectionListener;
	private final RosterRequestListener contactListener;
	private final TabContent tabs;
	private final ChannelListener messageListener;
	private final DisplayLabels studyModel;
	private final SelectionController presenceHandler;
	private final NameListener sendHandler;
	private final RosterPresenceSelector presenceState;
	private final RosterPanel sender;
	private final PresenceListener presenceListener;
	private final RosterSearcher selectionModel;
	/**
	 * Starts AVAILABLE while the selector starts OFFLINE, so the first login sends AVAILABLE and
	 * the registered observer then carries model updates into the selector.
	 */
	private final PresenceObservable presenceModel;
	private final CallbackRegistry eventBus;
	private final ChatPanelListener controlListener;
	/**
	 * Starts as DEFAULT and is replaced by the feature set reported in onLoggedIn; onBroadcast
	 * passes the current value on.
	 */
	private FeatureLookup state;

	public ChatPanelController(CallbackRegistry eventBus, DisplayLabels studyModel,
	        NameSource lockingPolicy, ViewerInfo studyContext, SelectionHandler selectionHandler,
	        TabContent tabs, NotificationPreferences preferences) {
		this.eventBus = eventBus;
		this.studyModel = studyModel;
		this.studyContext = studyContext;
		state = FeatureLookup.DEFAULT;

		// Created first because the roster model, searcher and channel manager below are all built
		// from this session.
		session = new ChatConnection(lockingPolicy, studyModel);
		this.tabs = tabs;
		connectionState = new RosterModel(session.getSessionManager());
		selectionModel = new RosterSearcher(session);

		rosterView = new RosterChannelManager(session, connectionState);
		messenger = new ChatWindow(lockingPolicy, connectionState, selectionHandler);
		presenceHandler = new SelectionController(messenger, preferences);
		presenceModel = new PresenceObservable(RosterPresence.AVAILABLE);
		presenceState = new RosterPresenceSelector(lockingPolicy, RosterPresence.OFFLINE);
		// createComponent is called separately for this panel and for the sender, so each one
		// receives its own selector component.
		panel = new MultiTablePanel(connectionState, selectionModel, lockingPolicy,
		        presenceState.createComponent(), tabs.getPanel(),
		        preferences.getPreferenceNode());
		
		sender = new RosterPanel(connectionState, selectionModel, lockingPolicy, presenceState.createComponent(), preferences.getPreferenceNode());

		controlListener = createControlListener();
		connectionListener = createConnectionListener();
		sendHandler = createSendListener();
		presenceListener = createPresenceListener();
		contactListener = createContactListener();
		messageListener = createMessageListener();

		// The UI stays disabled with default features until the connection listener reports a
		// login or a reconnection.
		applyEnabled(false);
		applyState(FeatureLookup.DEFAULT);

		// Must run after every listener field is assigned, because each field is handed to its
		// source here and an earlier call would register null.
		registerListeners();
		MessageRouter.registerExtensionProviders();
	}

	public JPanel getPanel() {
		EventQueueUtilities.ensureEventDispatcherThread();
		return panel;
	}

	public RosterModel getConnectionState()
	{
		EventQueueUtilities.ensureEventDispatcherThread();
		return connectionState;
	}
	
	public void registerHandler(IndexChangeListener listener)
	{
		presenceHandler.addListener(listener);
	}

	public void unregisterHandler(IndexChangeListener listener)
	{
		presenceHandler.removeListener(listener);
	}

	public void refresh() {
		messenger.bringToFront();
	}

	/**
	 * Only hides the chat window; onRefresh in the control listener calls it after saveSession.
	 */
	public void connect() {
		messenger.setVisible(false);
	}

	public void attachTabbedPane(JTabbedPane tabbedPane) {
		tabs.attachTo(tabbedPane);
	}

	/**
	 * The list is captured by the MessageSource, and the order message is built from it each time
	 * createMessage is called.
	 */
	public void sendToRecipients(RosterContact recipient, final List recipients) {
		rosterView.inviteToConversation(recipient, createMessageBuilder(recipients));
	}

	public RosterPanel getSender() {
		return sender;
	}

	public void addPresenceObserver(Observer observer) {
		presenceModel.addObserver(observer);
	}

	public void removePresenceObserver(Observer observer) {
		presenceModel.deleteObserver(observer);
	}

	public RosterPresence getPresence() {
		return presenceModel.getPresence();
	}

	/**
	 * Disconnects only while logged in, so calling this on a closed session does nothing.
	 */
	private void saveSession() {
		if (!session.isLoggedIn()) {
			return;
		}

		session.disconnect();
	}

	/**
	 * Disconnects only if logged in, then always calls connect again on the event dispatch
	 * thread.
	 */
	private void closeSession() {
		saveSession();
		refreshSession();
	}

	private void refreshSession() {
		EventQueueUtilities.ensureEventDispatcherThread();
		session.connect();
	}

	private void registerListeners() {
		eventBus.addListener(controlListener);
		session.addChatConnectionListener(connectionListener);
		panel.addListener(contactListener);
		rosterView.addChannelListener(messageListener);
		messenger.addListener(sendHandler);
		sender.addListener(contactListener);
		presenceState.addListener(presenceListener);

		// The identity check means only updates from presenceModel reach the selector.
		addPresenceObserver(new Observer() {
			public void update(Observable observable, Object arg) {
				if (observable != presenceModel) {
					return;
				}

				presenceState.setPresence(presenceModel.getPresence());
			}
		});
	}

	/**
	 * Detaches each listener that registerListeners attached, except the anonymous presence
	 * observer, then ends the roster channels, disposes the window, session and selector, clears
	 * the selection listeners and refreshes both panels. The control listener's onConnect reaches
	 * it.
	 */
	private void unregisterListeners() {
		EventQueueUtilities.ensureEventDispatcherThread();

		panel.removeListener(contactListener);
		session.removeChatConnectionListener(connectionListener);
		rosterView.removeChannelListener(messageListener);
		messenger.removeListener(sendHandler);
		presenceState.removeListener(presenceListener);
		sender.removeListener(contactListener);
		eventBus.removeListener(controlListener);

		rosterView.onEnd();
		messenger.dispose();
		panel.refresh();
		session.dispose();
		presenceHandler.clearListeners();
		presenceState.dispose();
		sender.refresh();
	}

	/**
	 * Panel, tabs, selector and sender follow the flag together, while the chat window's
	 * conversations are shown only when the flag is false.
	 */
	private void applyEnabled(boolean enabled) {
		panel.setEnabledState(enabled);
		tabs.setActive(enabled);
		presenceState.setEnabledAll(enabled);
		sender.setActive(enabled);
		messenger.setConversationsVisible(!enabled);
	}

	/**
	 * Stores the features and pushes them to the searcher and both panels, so all three filter on
	 * the same set.
	 */
	private void applyState(FeatureLookup state) {
		this.state = state;
		selectionModel.setFeatures(state);
		panel.setModel(state);
		sender.setModel(state);
	}

	/**
	 * A null recipient opens a roster picker, and if that also yields null, nothing happens; a
	 * contact that is not active is added as a buddy before its conversation opens.
	 */
	private void selectRecipient(RosterContact recipient) {
		EventQueueUtilities.ensureEventDispatcherThread();

		RosterContact contact = recipient;

		if (contact == null) {
			contact = MessagingUtilities.selectRoster(panel, selectionModel,
			        connectionState);
		}

		if (contact == null) {
			return;
		}

		if (!connectionState.isActiveContact(contact.getBareAddress())) {
			session.addBuddy(contact.getBareAddress());
		}

		rosterView.openConversation(contact);
	}

	/**
	 * onRefresh saves the session and hides the window, onDisconnect disconnects and reconnects
	 * through closeSession, and onConnect tears the controller down.
	 */
	private ChatPanelListener createControlListener() {
		return new ChatPanelListener() {
			public void onRefresh() {
				saveSession();
				connect();
			}

			public void onDisconnect() {
				closeSession();
			}

			public void onConnect() {
				unregisterListeners();
			}
		};
	}

	/**
	 * A new channel opens a conversation in the window; disconnected and removed ids select and
	 * unselect in the selection controller; roster changes update the window's entry.
	 */
	private ChannelListener createMessageListener() {
		return new ChannelListener() {
			public void channelAvailable(String entity, ChatOutbox event) {
				messenger.openConversation(event, entity);
			}

			public void channelDisconnected(String id) {
				presenceHandler.select(id);
			}

			public void channelRemoved(String id) {
				presenceHandler.unselect(id);
			}

			public void rosterEntryChanged(RosterContact contact) {
				messenger.updateEntry(contact);
			}
		};
	}

	private RosterRequestListener createContactListener() {
		return new RosterRequestListenerAdapter() {
			public void onContactAdded(RosterContact recipient) {
				selectRecipient(recipient);
			}

			// When no study is visible, the dialog is shown and nothing is sent; otherwise a
			// one-element order list goes to the recipient.
			public void onMessageRequested(RosterContact recipient) {
				ViewOrder studyOrder = buildStudyMessage();

				if (studyOrder == null) {
					return;
				}

				sendToRecipients(recipient, Collections.singletonList(studyOrder));
			}

			// A changed contact is invited with a phone-request message instead of an order.
			public void onContactChanged(RosterContact recipient) {
				rosterView.inviteToConversation(recipient, createStatusMessageBuilder());
			}

			public void onBroadcast() {
				MessagingUtilities.broadcastMessage(session, studyModel,
				        panel, state);
			}

			public void onContactRemoved(RosterContact recipient) {
				session.removeBuddy(recipient.getBareAddress());
			}
		};
	}

	/**
	 * Returns null after showing an error dialog when the study context is not visible, so every
	 * caller must check for null before sending.
	 */
	private ViewOrder buildStudyMessage() {
		if (!studyContext.isVisible()) {
			MultiMonitorOptionDialog.showMessageDialog(null,
			        NO_STUDY_MESSAGE, NO_STUDY_TITLE,
			        JOptionPane.ERROR_MESSAGE);

			return null;
		} else {
			return new ViewOrder(studyContext.getTitle(), studyContext.getSubtitle(),
			        studyContext.getKey(), studyContext.getLabel());
		}
	}

	private void deliver(ChatOutbox event, final List recipients) {
		event.onInvitation(createMessageBuilder(recipients));
	}

	/**
	 * Defers building: no message exists until the channel or outbox calls createMessage.
	 */
	private MessageSource createMessageBuilder(final List recipients) {
		return new MessageSource() {
			public Message createMessage() {
				return OrderExtensions.createOrderMessage(recipients);
			}
		};
	}

	private MessageSource createStatusMessageBuilder() {
		return new MessageSource() {
			public Message createMessage() {
				return PhoneRequestExtension.createPhoneRequest();
			}
		};
	}

	/**
	 * A closed connection clears the roster, restarts the channels, forces OFFLINE and disables
	 * the UI. A close on error only forces OFFLINE and disables, keeping the roster entries. Login
	 * applies features and resends the stored presence but enables the UI only through the tabs
	 * callback.
	 */
	private ChannelEventListener createConnectionListener() {
		return new ChannelEventAdapter() {
			public void onConnected(ChatConnection xmppManager) {
				connectionState.refresh(true);
			}

			public void onLoggedIn(String entity, FeatureLookup state) {
				applyState(state);
				listenForReconnect();
				applyPresence(presenceModel.getPresence());
			}

			public void connectionClosed() {
				connectionState.refresh(false);
				connectionState.clearEntries();
				rosterView.onStart();
				presenceState.setPresence(RosterPresence.OFFLINE);
				applyEnabled(false);
			}

			public void connectionClosedOnError(Exception exception) {
				presenceState.setPresence(RosterPresence.OFFLINE);
				applyEnabled(false);
			}

			public void reconnectionSuccessful() {
				applyPresence(presenceModel.getPresence());
				applyEnabled(true);
			}
		};
	}

	/**
	 * Both onBegin and onEnd re-enable the UI, so after login the controls come back only when
	 * tabs invokes this callback.
	 */
	private void listenForReconnect() {
		tabs.apply(new ProgressCallback() {
			public void onBegin() {
				refreshEnabled();
			}

			public void onEnd() {
				refreshEnabled();
			}

			private void refreshEnabled() {
				applyEnabled(true);
			}
		});
	}

	/**
	 * Sends to the session first and then updates the model, whose observer mirrors the value into
	 * the selector.
	 */
	private void applyPresence(RosterPresence presence) {
		MessagingUtilities.sendPresence(session, presence);
		presenceModel.setPresence(presence);
	}

	private NameListener createSendListener() {
		return new NameListener() {
			public void addName(String name) {
				presenceHandler.removeSelection(name);
			}

			public void removeName(String name) {
				presenceHandler.deselect(name);
			}

			// Same study check as onMessageRequested, but the order goes into the given outbox.
			public void addEntry(ChatOutbox event) {
				ViewOrder studyOrder = buildStudyMessage();

				if (studyOrder == null) {
					return;
				}

				deliver(event, Collections.singletonList(studyOrder));
			}

			public void removeEntry(ChatOutbox event) {
				event.onInvitation(createStatusMessageBuilder());
			}
		};
	}

	/**
	 * OFFLINE picks never send presence, and a pick that compares equal to the model is skipped;
	 * for example, with the model AVAILABLE, picking AVAILABLE again returns at the compare check.
	 */
	private PresenceListener createPresenceListener() {
		return new PresenceListener() {
			public void onPresenceChanged(RosterPresence presence) {
				if (RosterPresence.OFFLINE.equals(presence)) {
					return;
				}

				if (PresenceStatus.compare(presenceModel.getPresence(), presence) == 0) {
					return;
				}

				applyPresence(presence);
			}
		};
	}
}
