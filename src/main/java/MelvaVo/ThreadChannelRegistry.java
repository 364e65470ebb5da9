/*
 * Keeps the chat conversations of one expected roster Jid in a hash map keyed by thread ID.
 * addItem rejects conversations whose roster Jid differs and rejects thread IDs already present. A
 * blank thread ID only logs a warning and is still stored, so a second conversation with the same
 * blank ID is rejected. getItems returns a new list built from the map values. clear sets the flag
 * to false, closes every conversation and empties the map.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Keeps the channel conversations of one roster entry, keyed by their thread ID.
 */
public class ThreadChannelRegistry implements PageNavigator
{
    /**
     * Raw map holding String thread IDs to ChatConversation values; clear casts its values back to
     * that type.
     */
    private final Map channelsByThreadId = Maps.newHashMap();
    private final Jid expectedChannel;
    private boolean open;

    public ThreadChannelRegistry(Jid conversationToUse)
    {
        this.expectedChannel = conversationToUse;
        open = true;
    }

    @Override
    public void addItem(ChatConversation channelConversation)
    {
        if (!expectedChannel.equals(channelConversation.getRoster().getJidObject()))
        {
            throw new IllegalArgumentException("Expected channel for " + expectedChannel + " not: " +
                    channelConversation.getRoster());
        }
        String threadId = channelConversation.getThreadId();
        if (StringCheck.isStringBlank(threadId))
        {
            DebugManager.getDefault().printWarning("There is no thread ID for channel with " +
                    channelConversation.getRoster());
        }
        if (channelsByThreadId.containsKey(threadId))
        {
            throw new IllegalStateException("Cannot add a channel that already exists.");
        }
        channelsByThreadId.put(channelConversation.getThreadId(), channelConversation);
    }

    @Override
    public List getItems()
    {
        return Lists.newArrayList(channelsByThreadId.values());
    }

    @Override
    public boolean isEmpty()
    {
        return open;
    }

    @Override
    public void setActive(boolean isActive)
    {
        open = isActive;
    }

    @Override
    public void clear()
    {
        open = false;
        for (ChatConversation conversation : (Collection<ChatConversation>) channelsByThreadId.values())
        {
            conversation.close();
        }
        channelsByThreadId.clear();
    }
}
