/*
 * A socket connector whose connections send length-prefixed strings to a host and port read from
 * the connector's RisPreferences. Each createConnection call returns a new connection with its own
 * socket and streams. The expected order of calls is connect, openInput, send and receive, then
 * close. connect rechecks the configuration on every call. If the host or port is empty, the
 * connection stays disabled: openInput and send do nothing and receive returns an empty string.
 * handleError reports failures through ErrorLogger and also logs them.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MagViewConnector extends SocketConnector {
   public final int socketTimeoutMs = 1000;
   public static final int CONNECTED_COLOR = -11713981;
   public static final int DISCONNECTED_COLOR = -12234158;

   public MagViewConnector(String endpointName, ErrorDialogPreference dialogPreference, PairNameFormatter formatter, PairNameResolver resolver) {
      super(endpointName, dialogPreference, formatter, resolver);
   }

   @Override
   public MagViewConnection createConnection() {
      return new MagViewConnection() {
         private DataOutputStream output = null;
         private DataInputStream input = null;
         private Socket socket = null;
         // Set only by checkConfiguration. Every method except close tests this flag before using
         // the socket or streams.
         private boolean enabled = false;

         private void checkConfiguration() {
            // The port, timeout and host getters all return the same SocketConnector config, which
            // is cast here.
            RisPreferences portSetting = (RisPreferences)MagViewConnector.getPortSettings(MagViewConnector.this);
            if(!portSetting.getRisPort().isEmpty() && !portSetting.getRisHostname().isEmpty()) {
               this.enabled = true;
            } else {
               this.enabled = false;
               DebugUtilities.printWarning("The MagView feature is enabled but the application is not responding or not configured properly.");
            }

         }

         @Override
         public void connect() throws IOException {
            this.checkConfiguration();
            if(this.enabled) {
               RisPreferences timeoutSetting = (RisPreferences)MagViewConnector.getTimeoutSettings(MagViewConnector.this);
               // InetAddress.getByName resolves the host before the try block, so an unknown host
               // fails with an unwrapped UnknownHostException.
               int port = SocketConnector.parsePort(timeoutSetting.getRisPort());
               InetSocketAddress serverSocketAddress = new InetSocketAddress(InetAddress.getByName(timeoutSetting.getRisHostname()), port);
               DebugUtilities.printTrace("Trying to connect to " + MagViewConnector.getSocketName(MagViewConnector.this) + "...");

               try {
                  this.socket = new Socket(serverSocketAddress.getHostName(), serverSocketAddress.getPort());
               } catch (IOException e) {
                  // Only failures while opening the socket are rewrapped. The new message names
                  // the host, port and server, and keeps the original exception as its cause.
                  String message = timeoutSetting.getRisHostname() + " on port " + port + " or " + MagViewConnector.getServerName(MagViewConnector.this) + " is not responding.";
                  throw new IOException(message, e);
               }

               // Reads block for at most 1000 ms, the same value as socketTimeoutMs. A
               // SocketTimeoutException from readInt is an IOException, so receive handles it.
               this.socket.setSoTimeout(1000);
               DebugUtilities.printTrace("Connected to " + MagViewConnector.getEndpointName(MagViewConnector.this) + " @" + timeoutSetting.getRisHostname() + ", port " + port);
               // Only the output stream is opened here; input needs a separate openInput call
               // after a successful connect.
               this.output = new DataOutputStream(this.socket.getOutputStream());
            }
         }

         @Override
         public void openInput() throws IOException {
            if(this.enabled) {
               this.input = new DataInputStream(this.socket.getInputStream());
            }
         }

         @Override
         public void close() {
            // Each resource is closed in its own try, so a failure on one is logged and the others
            // still close. Null ones are skipped, so close also works after a failed or disabled
            // connect.
            try {
               if(null != this.output) {
                  this.output.close();
               }
            } catch (IOException e) {
               DebugUtilities.printWarning("Failed to close output stream.");
            }

            try {
               if(null != this.input) {
                  this.input.close();
               }
            } catch (IOException e) {
               DebugUtilities.printWarning("Failed to close input stream.");
            }

            try {
               if(this.socket != null) {
                  this.socket.close();
               }
            } catch (IOException e) {
               DebugUtilities.printWarning("Failed to close the socket.");
            }

         }

         @Override
         public void send(String message) throws IOException {
            if(this.enabled) {
               // Each frame is a four-byte big-endian byte count followed by the bytes in the
               // platform default charset. A three-byte message goes out as seven bytes.
               byte[] messageBytes = message.getBytes();
               this.output.writeInt(messageBytes.length);
               this.output.write(messageBytes);
               this.output.flush();
            }
         }

         @Override
         public String receive() throws IOException {
            if(!this.enabled) {
               return "";
            } else {
               // Reads one int and logs it as eight hex digits; for example, 255 logs 0x000000FF.
               // A timeout or other read error is logged as nothing received. In both cases the
               // method returns an empty string.
               int response = 0;

               try {
                  response = this.input.readInt();
                  DebugUtilities.printTrace("Magview received: 0x" + String.format("%08X", new Object[]{Integer.valueOf(response)}));
               } catch (IOException e) {
                  DebugUtilities.printTrace("Magview received nothing");
               }

               return "";
            }
         }
      };
   }

   @Override
   public void handleError(String operation, final Throwable exception) {
      // The report is posted through invokeNowOrLater, while printException below runs directly on
      // the calling thread.
      EventQueueUtilities.invokeNowOrLater(new Runnable() {
         @Override
         public void run() {
            ErrorDialogPreference set = (ErrorDialogPreference)MagViewConnector.getHostSettings(MagViewConnector.this);
            // isShowDialogOnError chooses between reportMessage and reportMessageQuietly. Both
            // receive only the settings context and the exception message.
            if(set.isShowDialogOnError()) {
               ErrorLogger.getInstance().reportMessage(set.getContext(), exception.getMessage());
            } else {
               ErrorLogger.getInstance().reportMessageQuietly(set.getContext(), exception.getMessage());
            }

         }
      });
      DebugUtilities.printException(operation, exception);
   }

   public static ServerConnectionConfig getHostSettings(MagViewConnector connector) {
      return SocketConnector.getConfig(connector);
   }

   public static ServerConnectionConfig getPortSettings(MagViewConnector connector) {
      return SocketConnector.getConfig(connector);
   }

   public static ServerConnectionConfig getTimeoutSettings(MagViewConnector connector) {
      return SocketConnector.getConfig(connector);
   }

   /**
    * getSocketName, getServerName and getEndpointName all return SocketConnector.getHost for the
    * connector.
    */
   public static String getSocketName(MagViewConnector connector) {
      return SocketConnector.getHost(connector);
   }

   public static String getServerName(MagViewConnector connector) {
      return SocketConnector.getHost(connector);
   }

   public static String getEndpointName(MagViewConnector connector) {
      return SocketConnector.getHost(connector);
   }
}
