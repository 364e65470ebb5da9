package MelvaVo;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ChatState;

/**
 * <p> 
 * Keeps the chat channels of the local user, grouped by JID, and forwards
 * their events to a dispatcher.
 * </p>
 * <p> 
 * Bare JIDs are kept in a dedicated group, which serves as the fallback
 * channel. The message sent listener is attached to a single channel at a
 * time.
 * </p>
 * 
 * @see ChatConversation
 * 
 */
public class ChatChannelRegistry implements ViewerHandler {

	/**
	 * Maps each Jid to its group: a BareJidChat for bare addresses and a ThreadChannelRegistry
	 * otherwise.
	 */
	private final Map channelGroups;
	private final String localUser;
	private final ChatChannelDispatcher channelHandler;
	private final ChatConversationListener messageListener;

	/**
	 * Creates a {@code ChatChannelRegistry}.
	 * 
	 * @param user The JID of the current user.
	 */
	public ChatChannelRegistry(final String user) {
		channelGroups = Maps.newHashMap();
		localUser = user;
		channelHandler = new ChatChannelDispatcher(user, this);
		// One shared instance lets updateListeners detach it from every channel and reattach it to
		// exactly one.
		messageListener = new ChatEventAdapter() {
			private final ChatChannelDispatcher dispatcher;
			{
				dispatcher = channelHandler;
			}
			@Override
			public void onMessageSent(Message message) {
				dispatcher.fireMessageSent(message);
			}
		};
	}

	@Override
	public void addListener(ChatConversationListener listener) {
		channelHandler.onContactAdded(listener);
	}

	@Override
	public void removeListener(ChatConversationListener listener) {
		channelHandler.onContactRemoved(listener);
	}

	/**
	 * The jid must share the local user's bare address. The duplicate check looks up the channel's
	 * own roster JID, not the jid argument. The group is created on first use.
	 */
	@Override
	public void handleFirst(final Jid jid, final ChatConversation channel) {
		checkJid(jid);
		if (containsChannel(channel)) {
			throw new IllegalArgumentException("Cannot add chat channel for "
					+ channel.getRoster() + " since its reference already exists.");
		}
		PageNavigator pageNavigator = (PageNavigator) channelGroups.get(jid);
		if (pageNavigator == null) {
			pageNavigator = createGroup(jid);
		}
		pageNavigator.addItem(channel);
		// Each channel gets its own forwarding adapter for received messages, chat states and
		// indexed text; nothing in this class removes it.
		channel.addParticipant(new ChatEventAdapter() {
			private final ChatChannelDispatcher dispatcher;
			{
				dispatcher = channelHandler;
			}
			@Override
			public void onMessageReceived(Message m) {
				dispatcher.fireMessageReceived(m);
			}
			@Override
			public void onChatState(ChatState chatState) {
				dispatcher.fireChatState(chatState);
			}
			@Override
			public void onError(int index, String text) {
				dispatcher.fireIndexedText(index, text);
			}
		});
		// The sent listener is reattached before pending dispatcher events are flushed.
		updateListeners();
		channelHandler.flushPending();
		logState();
	}

	/**
	 * A JID with no group is ignored.
	 */
	@Override
	public void handleFlag(final Jid jid, final boolean isEnabled) {
		checkJid(jid);
		PageNavigator pageNavigator = (PageNavigator) channelGroups.get(jid);
		if (pageNavigator == null) {
			return;
		}
		pageNavigator.setActive(isEnabled);
		updateListeners();
		logState();
	}

	/**
	 * Priority equals the number of active channels.
	 */
	@Override
	public int getPriority() {
		return getActiveChannels().size();
	}

	@Override
	public ChatOutbox getOwner() {
		return channelHandler;
	}

	@Override
	public boolean accepts(final Jid jid) {
		checkJid(jid);
		return this.channelGroups.containsKey(jid);
	}

	/**
	 * Deactivates every group. The sent listener then moves to the fallback channel, or is
	 * attached nowhere.
	 */
	@Override
	public void refresh() {
		for (PageNavigator pageNavigator : (Collection<PageNavigator>) channelGroups.values()) {
			pageNavigator.setActive(false);
		}
		updateListeners();
	}

	@Override
	public void reset() {
		for (PageNavigator pageNavigator : (Collection<PageNavigator>) channelGroups.values()) {
			pageNavigator.clear();
		}
		channelGroups.clear();
		channelHandler.clear();
	}
	
	/**
	 * Gets the first channel of every enabled, non-bare JID group.
	 * 
	 * @return A {@code List} containing references to the active channels.
	 */
	public List getActiveChannels() {
		// A group counts as enabled when isEmpty() returns true, which matches logState's wording.
		// Bare groups and groups without channels are skipped. The order follows HashMap
		// iteration, not insertion.
		List activeChannels = Lists.newArrayList();
		for (Jid jid : (Set<Jid>) channelGroups.keySet()) {
			PageNavigator pageNavigator = (PageNavigator) channelGroups.get(jid);
			if (pageNavigator instanceof BareJidChat
					|| !pageNavigator.isEmpty()
					|| pageNavigator.getItems().isEmpty()) {
				continue;
			}
			activeChannels.add(pageNavigator.getItems().get(0));
		}
		return activeChannels;
	}

	/**
	 * Gets a chat channel which can be used when none others are available.
	 * Returns {@code null} if no fallback channel is available.
	 * 
	 * @return a fallback chat channel or {@code null} if none available
	 */
	public ChatConversation getFallbackChannel() {
		// Looks up the group keyed by the local user's bare address. It throws when that group
		// holds zero channels or more than one.
		PageNavigator pageNavigator = (PageNavigator) channelGroups.get(new Jid(localUser));
		if (pageNavigator == null) {
			return null;
		}
		List item = pageNavigator.getItems();
		if (item.size() != 1) {
			throw new IllegalStateException(
					"Should have only one fallback channel");
		}
		return (ChatConversation) item.get(0);
	}

	/**
	 * Checks if the given chat channel is already registered.
	 * 
	 * @param channel The chat channel.
	 * @return {@code true} if and only if the channel is already registered.
	 */
	private boolean containsChannel(ChatConversation channel) {
		Jid jid = channel.getRoster().getJidObject();
		PageNavigator pageNavigator = (PageNavigator) channelGroups.get(jid);
		if (pageNavigator == null) {
			return false;
		}
		return pageNavigator.getItems().contains(channel);
	}

	/**
	 * Converts all groups to a big list of chat channels.
	 * 
	 * @return A {@code List} with all chat channels.
	 */
	private List getAllChannels() {
		List channelList = Lists.newArrayList();
		for (PageNavigator pageNavigator : (Collection<PageNavigator>) channelGroups.values()) {
			channelList.addAll(pageNavigator.getItems());
		}
		return channelList;
	}

	/**
	 * Creates a {@code PageNavigator} describing a group of chat channels. No
	 * prior checks on whether a chat channel is already present is made.
	 * 
	 * @param jid The JID of some common user.
	 * @return The created {@code PageNavigator}.
	 */
	private PageNavigator createGroup(Jid jid) {
		PageNavigator pageNavigator = null;
		if (XmppAddressUtils.isBareAddress(jid.getAddress())) {
			pageNavigator = new BareJidChat(jid);
		} else {
			pageNavigator = new ThreadChannelRegistry(jid);
		}
		channelGroups.put(jid, pageNavigator);
		return pageNavigator;
	}

	/**
	 * Makes sure that the given {@code Jid} has the same bare JID as the local
	 * user.
	 * 
	 * @param jid The {@code Jid}.
	 * @throws IllegalArgumentException If a remote user was provided.
	 */
	private void checkJid(Jid jid) {
		// Exact, case-sensitive comparison of the bare address with localUser.
		Preconditions.checkArgument(localUser.equals(jid.getBareAddress()),
				"Attempt to add channel with remote user: %s when expecting %s", 
				jid.getBareAddress(),
				localUser);
	}

	/**
	 * Attaches the message sent listener to a single channel: the first active
	 * one, or else the fallback channel.
	 */
	private void updateListeners() {
		// remove all message sent listeners
		for (ChatConversation chatChannel : (List<ChatConversation>) getAllChannels()) {
			// Detaching from every channel first guarantees the listener is on at most one
			// channel.
			chatChannel.removeParticipant(messageListener);
		}
		List activeChannels = getActiveChannels();
		ChatConversation chatToActivate = null;
		ChatConversation fallbackChannel = getFallbackChannel();
		// With no active channel and no fallback, the listener stays detached everywhere. An
		// active channel always takes precedence over the fallback.
		if (activeChannels.isEmpty() && fallbackChannel == null) {
			return;
		}
		if (activeChannels.isEmpty() && fallbackChannel != null) {
			chatToActivate = fallbackChannel;
		} else {
			chatToActivate = (ChatConversation) activeChannels.get(0);
		}
		chatToActivate.addParticipant(messageListener);
		DebugManager
				.getDefault()
				.printDebug(
						"Adding message sent listener to chat channel "
								+ chatToActivate.getRoster().getJidObject()
								+ " thread: " + chatToActivate.getThreadId());
	}

	private void logState() {
		StringBuilder logString = new StringBuilder();
		logString.append("\nThere are " + channelGroups.size()
				+ " managed JIDs in total\n");
		for (Jid jid : (Set<Jid>) channelGroups.keySet()) {
			PageNavigator pageNavigator = (PageNavigator) channelGroups
					.get(jid);
			List listedChannels = pageNavigator.getItems();
			logString.append(" " + jid
					+ (pageNavigator.isEmpty() ? " is enabled" : " is disabled"));
			logString.append(" with " + listedChannels.size() + " channels.\n");
			for (ChatConversation channel : (List<ChatConversation>) listedChannels) {
				logString.append("  " + channel.getRoster().getJidString()
						+ " thread id: " + channel.getThreadId() + "\n");
			}
		}
		DebugManager.getDefault().printDebug(logString.toString());
	}
}
