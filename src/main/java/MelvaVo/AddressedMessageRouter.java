/*
 * Keeps one ViewerHandler for each bare address in a map keyed by that address string, and routes
 * chat events for any full address to it. attach is the only method that creates handlers. Each
 * new handler is a ChatChannelRegistry registered with the shared ChatConversationListener.
 * setFlag, contains, lookupItem and indexOf only consult an existing handler; for an unknown
 * address they do nothing or return false, null or 0. The String-keyed queries reject any argument
 * that XmppAddressUtils does not accept as a bare address. clear detaches the listener from each
 * handler and resets it before emptying the map.
 */
package MelvaVo;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

public class AddressedMessageRouter
implements ChatChannelTracker
{
	/**
	 * Raw map from bare-address String to ViewerHandler, so full addresses sharing a bare address
	 * share one handler.
	 */
	private final Map handlers = Maps.newHashMap();
	private final ChatConversationListener context;

	public AddressedMessageRouter(ChatConversationListener context)
	{
		this.context = context;
	}

	@Override
	public void attach(Jid user, ChatConversation chat)
	{
		ViewerHandler handler = (ViewerHandler)this.handlers.get(user.getBareAddress());
		if (handler == null)
			handler = createHandler(user);

		// Runs for a reused handler as well as a newly created one; the handler decides how to
		// treat a repeated attach.
		handler.handleFirst(user, chat);
	}

	@Override
	public void setFlag(Jid user, boolean value)
	{
		ViewerHandler handler = (ViewerHandler)this.handlers.get(user.getBareAddress());
		if (handler == null)
			return;
		handler.handleFlag(user, value);
	}

	@Override
	public void clear()
	{
		for (ViewerHandler handler : (Collection<ViewerHandler>)this.handlers.values())
		{
			handler.removeListener(this.context);
			handler.reset();
		}
		// The map is emptied only after every handler is detached and reset, so the next attach
		// builds a fresh handler.
		this.handlers.clear();
	}

	@Override
	public void refresh()
	{
		for (ViewerHandler handler : (Collection<ViewerHandler>)this.handlers.values())
			handler.refresh();
	}

	@Override
	public boolean contains(Jid user)
	{
		ViewerHandler handler = (ViewerHandler)this.handlers.get(user.getBareAddress());
		if (handler == null)
			return false;
		return handler.accepts(user);
	}

	@Override
	public boolean hasKey(String user)
	{
		if (!XmppAddressUtils.isBareAddress(user))
			throw new IllegalArgumentException("Expecting bare address. Got " + user);

		return this.handlers.containsKey(user);
	}

	@Override
	public ChatOutbox lookupItem(String user)
	{
		if (!XmppAddressUtils.isBareAddress(user))
			throw new IllegalArgumentException("Expecting bare address. Got " + user);

		ViewerHandler handler = (ViewerHandler)this.handlers.get(user);
		if (handler == null)
			return null;
		return handler.getOwner();
	}

	@Override
	public int indexOf(String user)
	{
		if (!XmppAddressUtils.isBareAddress(user))
			throw new IllegalArgumentException("Expecting bare address. Got " + user);

		ViewerHandler handler = (ViewerHandler)this.handlers.get(user);
		if (handler == null)
			return 0;
		return handler.getPriority();
	}

	private ViewerHandler createHandler(Jid user)
	{
		ViewerHandler handler = new ChatChannelRegistry(user.getBareAddress());
		handler.addListener(this.context);
		this.handlers.put(user.getBareAddress(), handler);
		return handler;
	}
}
