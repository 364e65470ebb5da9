/*
 * Connects one Smack Chat to the application's conversation listeners. The constructor creates
 * four listeners once and registers them. A packet-writer listener on the ChatConnection, filtered
 * by createPacketFilter, reports messages as sent, while three message listeners on the Chat
 * report incoming messages, chat states and errors. Each report passes through a static relay
 * method to a private notify method, which posts a Runnable to the event thread that iterates a
 * copy of the listener list. close removes all four registrations, so a session must be closed to
 * stop its callbacks.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.filter.ToContainsFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.ChatState;

/**
 * Wraps one Chat and forwards its messages, chat states and errors to ChatConversationListener listeners
 * on the Swing event thread.
 */
public class ChatSession implements ChatConversation
{
   private final Chat chat;
   private final RosterUser remoteParticipant;
   private final RosterUser localParticipant;
   /**
    * A plain, unsynchronized ArrayList; dispatch reads it only through an immutable copy.
    */
   private final List listeners;
   private final ChatConnection connection;
   private final PacketListener packetListener;
   private final MessageListener messageListener;
   private final MessageListener chatStateListener;
   private final MessageListener errorListener;

   public ChatSession(
         final Chat chat,
         final ChatConnection connection,
         final RosterUser remoteParticipant,
         final RosterUser localParticipant)
   {
      this.listeners = new ArrayList();
      this.chat = chat;
      this.connection = connection;
      this.remoteParticipant = remoteParticipant;
      this.localParticipant = localParticipant;
      // The listeners are kept in fields so that close can remove the same instances it
      // registered.
      packetListener = createPacketListener();
      messageListener = createMessageListener();
      chatStateListener = createChatStateListener();
      errorListener = createErrorListener();
      this.connection.addPacketWriterListener(packetListener, createPacketFilter());
      this.chat.addMessageListener(messageListener);
      this.chat.addMessageListener(chatStateListener);
      this.chat.addMessageListener(errorListener);
   }

   public RosterUser getRemoteParticipant()
   {
      return remoteParticipant;
   }

   @Override
   public String getThreadId()
   {
      return chat.getThreadID();
   }

   @Override
   public RosterUser getRoster()
   {
      return localParticipant;
   }

   @Override
   public void addParticipant(final ChatConversationListener chatListener)
   {
      listeners.add(chatListener);
   }

   @Override
   public void removeParticipant(final ChatConversationListener chatListener)
   {
      listeners.remove(chatListener);
   }

   @Override
   public void setChatState(final ChatState chatState)
   {
      connection.setChatState(chatState, chat);
   }

   /**
    * Clearing the list first means a dispatch Runnable already posted but not yet run takes its
    * snapshot at run time, finds no listeners and delivers nothing.
    */
   @Override
   public void close()
   {
      listeners.clear();
      connection.removePacketWriterListener(packetListener);
      chat.removeMessageListener(messageListener);
      chat.removeMessageListener(chatStateListener);
      chat.removeMessageListener(errorListener);
   }

   @Override
   public void sendText(final String text)
   {
      // Blank or whitespace-only text is dropped without sending; null text throws
      // NullPointerException.
      if ( text.trim().isEmpty() )
      {
         return;
      }
      final Message msg = new Message(chat.getParticipant());
      msg.setBody(text);
      sendMessage(msg);
   }

   @Override
   public void sendMessage(final Message msg)
   {
      // Any recipient the caller set is replaced by the chat's participant, so a message can only
      // go to this chat's partner.
      msg.setTo(chat.getParticipant());
      Log.debug("Sending chat msg [" + msg.getBody() + "] to " + msg.getTo());
      connection.sendMessage(msg, chat);
   }

   // Matches messages sent from the remote participant to the local one.
   private PacketFilter createPacketFilter()
   {
      final AndFilter andFilter = new AndFilter();
      andFilter.addFilter(new PacketTypeFilter(Message.class));
      andFilter.addFilter(new FromContainsFilter(remoteParticipant.getJidString()));
      andFilter.addFilter(new ToContainsFilter(localParticipant.getJidString()));
      return andFilter;
   }

   private PacketListener createPacketListener()
   {
      return new PacketListener()
      {
         @Override
         public void processPacket(final Packet packet)
         {
            relaySent(ChatSession.this, (Message)packet);
         }
      };
   }

   private void notifyMessageReceived(final Message message)
   {
      // Delivery happens later on the event thread, so listeners see the message after this method
      // returns and may touch Swing components directly.
      SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               for ( Iterator i = listenersOf(ChatSession.this).iterator(); i.hasNext();)
               {
                  final ChatConversationListener chatListener = (ChatConversationListener)i.next();
                  chatListener.onMessageReceived(message);
               }
            }
         });
   }

   private void notifyMessageSent(final Message message)
   {
      SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               for ( Iterator i = listenersOf(ChatSession.this).iterator(); i.hasNext();)
               {
                  final ChatConversationListener chatListener = (ChatConversationListener)i.next();
                  chatListener.onMessageSent(message);
               }
            }
         });
   }

   private void notifyChatState(final ChatState chatState)
   {
      SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               for ( Iterator i = listenersOf(ChatSession.this).iterator(); i.hasNext();)
               {
                  final ChatConversationListener chatListener = (ChatConversationListener)i.next();
                  chatListener.onChatState(chatState);
               }
            }
         });
   }

   private void notifyError(final int code, final String message)
   {
      SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               for ( Iterator i = listenersOf(ChatSession.this).iterator(); i.hasNext();)
               {
                  final ChatConversationListener chatListener = (ChatConversationListener)i.next();
                  chatListener.onError(code, message);
               }
            }
         });
   }

   /**
    * ImmutableList.copyOf takes a snapshot, so listeners can add or remove themselves during
    * dispatch without a ConcurrentModificationException. It also throws NullPointerException if a
    * null listener was ever added.
    */
   private List snapshotListeners()
   {
      return ImmutableList.copyOf(listeners);
   }

   private MessageListener createMessageListener()
   {
      return new MessageListener()
      {
         @Override
         public void processMessage(
               final Chat aChat, final Message message)
         {
            // Every message is relayed as received, including ones that also carry a chat state or
            // an error, so one message may reach a listener through several callbacks.
            relayReceived(ChatSession.this, message);
         }
      };
   }

   private MessageListener createChatStateListener()
   {
      return new MessageListener()
      {
         @Override
         public void processMessage(
               final Chat aChat, final Message message)
         {
            // Chat states travel as an extension in the chatstates namespace; a message without
            // one carries no state.
            final PacketExtension packetExt = message.getExtension("http://jabber.org/protocol/chatstates");
            if ( packetExt == null )
            {
               return;
            }
            // Error-type messages are left to the error listener even when they carry a chat
            // state.
            if ( message.getType() == Type.error )
            {
               return;
            }
            ChatState chatState = null;
            try
            {
               // The extension's element name must match a ChatState constant name exactly; any
               // other name makes valueOf throw, and the message is ignored.
               chatState = ChatState.valueOf(packetExt.getElementName());
            }
            catch ( final Exception e )
            {
               return;
            }
            relayChatState(ChatSession.this, chatState);
         }
      };
   }

   private MessageListener createErrorListener()
   {
      return new MessageListener()
      {
         @Override
         public void processMessage(
               final Chat aChat, final Message message)
         {
            if ( message.getType() != Type.error )
            {
               return;
            }
            // The code and the text both come from the message's error element.
            relayError(ChatSession.this, message.getError().getCode(), message.getError().getMessage());
         }
      };
   }

   /**
    * These static relays forward to the private notify methods, and listenersOf exposes the same
    * snapshot that dispatch uses.
    */
   public static void relaySent(final ChatSession chatSession, final Message message)
   {
      chatSession.notifyMessageSent(message);
   }

   public static List listenersOf(final ChatSession chatSession)
   {
      return chatSession.snapshotListeners();
   }

   public static void relayReceived(final ChatSession chatSession, final Message message)
   {
      chatSession.notifyMessageReceived(message);
   }

   public static void relayChatState(final ChatSession chatSession, final ChatState chatState)
   {
      chatSession.notifyChatState(chatState);
   }

   public static void relayError(final ChatSession chatSession, final int code, final String message)
   {
      chatSession.notifyError(code, message);
   }
}
