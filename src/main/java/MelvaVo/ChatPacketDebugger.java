/*
 * Debug aid that, while listening is on, hooks each XMPP connection Smack creates and logs every
 * packet it receives through the shared DebugManager. One lazily created instance holds a single
 * connection-creation listener, so setListening(true) and setListening(false) add and remove the
 * same object. Each new connection gets its own packet listener, tagged with that connection's ID,
 * plus a filter that passes every packet.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class ChatPacketDebugger {

   private static ChatPacketDebugger instance;

   private ChatPacketDebugger() {
   }

   /**
    * Creates the instance on the first call and returns that same instance afterwards.
    */
   public static ChatPacketDebugger getInstance() {
      if (instance == null) {
         instance = new ChatPacketDebugger();
      }
      return instance;
   }

   /**
    * Built once per instance, so the removal in setListening matches the object that was added.
    */
   private ConnectionCreationListener connectionListener = createConnectionListener();

   /**
    * Only connections created while listening get a packet listener; switching off stops hooking
    * new connections but leaves listeners already attached in place.
    */
   public void setListening(boolean shouldListen) {
      if (shouldListen) {
         XMPPConnection.addConnectionCreationListener(connectionListener);
      } else {
         XMPPConnection.removeConnectionCreationListener(connectionListener);
      }
   }

   private ConnectionCreationListener createConnectionListener() {
      return new ConnectionCreationListener() {
         @Override
         public void connectionCreated(XMPPConnection connection) {
            String id = connection.getConnectionID();
            String logMessage = "New XMPPConnection created";
            ChatPacketDebugger.log(id, logMessage);
            connection.addPacketListener(packetListenerFor(ChatPacketDebugger.this, connection.getConnectionID()), packetFilterFor(ChatPacketDebugger.this));
         }
      };
   }

   private static void logDebug(String connectionId, String message) {
      String m = "(ChatPacketDebugger): " + message;
      DebugManager.getDefault().printDebug(m);
   }

   private PacketListener createPacketListener(final String connectionId) {
      return new PacketListener() {
         @Override
         public void processPacket(Packet packet) {
            // Every packet is logged at debug level, and packets carrying an error are logged a
            // second time through printError.
            logDebug(connectionId, "Packet received: " + packet.toXML() + " with extensions: " + new ArrayList(packet.getExtensions()));
            if (packet.getError() != null) {
               DebugManager.getDefault().printError("(ChatPacketDebugger): " + packet.toXML());

            }
         }
      };
   }

   private void logChatMessage(String connectionId, Message message) {
      logDebug(connectionId, "Chat message received from: " + message.getFrom() + ", ThreadID: " + message.getThread() + ", body: " + message.getBody());
   }

   private PacketFilter createPacketFilter() {
      return new PacketFilter() {
         @Override
         public boolean accept(Packet packet) {
            // Accepts every packet, so the listener sees all traffic on the connection.
            return true;
         }           
      };
   }

   public static void log(String connectionId, String message) {
      logDebug(connectionId, message);
   }

   public static PacketListener packetListenerFor(ChatPacketDebugger self, String connectionId) {
      return self.createPacketListener(connectionId);
   }

   public static PacketFilter packetFilterFor(ChatPacketDebugger self) {
      return self.createPacketFilter();
   }

}
