/*
 * Sends text lines to the RIS host named in RisPreferences over a plain TCP socket. openConnection
 * builds an anonymous MagViewConnection, connects it, and opens the reading side only when
 * ackFormatter is set, so receive is usable only in that case. Messages go out one per line.
 * Replies are read line by line, trimmed and lower-cased, with a one-second read timeout. The
 * static accessors give the anonymous class the inherited settings and destination.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocketConnector extends AbstractMessageSender
{
  public SocketConnector(String host, RisPreferences settings, PairNameFormatter ackFormatter, PairNameResolver ackResolver)
  {
    super(host, settings, ackFormatter, ackResolver);
  }
  
  @Override
  public MagViewConnection openConnection()
    throws UnknownHostException, IOException
  {
    // openInput reads from the socket that connect creates, so connect must come first.
    MagViewConnection connection = createConnection();
    connection.connect();
    if (null != ackFormatter) {
      connection.openInput();
    }
    return connection;
  }
  
  public MagViewConnection createConnection() {
    return new MagViewConnection()
    {
      // These stay null until connect or openInput sets them. close checks each one, so it can
      // also run after a failed connect.
      private PrintWriter writer = null;
      private BufferedReader bufferedReader = null;
      private Socket socket = null;
      
      @Override
      public void connect()
        throws UnknownHostException, IOException
      {
        RisPreferences config = (RisPreferences) SocketConnector.getConfig(SocketConnector.this);
        String portString = config.getRisPort();
        // The port is validated before the hostname is resolved, so a bad port fails with
        // NumberFormatException without any lookup. An unknown host surfaces as
        // UnknownHostException from getByName.
        int port = SocketConnector.parsePort(portString);
        
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(config.getRisHostname()), port);
        
        DebugManager.getDefault().printTrace("Trying to connect to " + SocketConnector.getHost(SocketConnector.this) + "...");
        try {
          socket = new Socket(address.getHostName(), address.getPort());
        }
        catch (IOException e) {
          // Wraps the failure in a message naming host and port, and keeps the original exception
          // as the cause.
          String message = config.getRisHostname() + " on port " + port + " or " + SocketConnector.getHostLabel(SocketConnector.this) + " is not responding.";
          throw new IOException(message, e);
        }
        // Each read blocks for at most 1000 ms, and receive turns the timeout into null.
        socket.setSoTimeout(1000);
        DebugManager.getDefault().printTrace("Connected to " + SocketConnector.getHostDescription(SocketConnector.this) + " @" + config.getRisHostname() + ", port " + port);
        
        // This writer does not auto-flush, which is why send flushes after every line.
        writer = new PrintWriter(socket.getOutputStream());
      }
      
      @Override
      public void openInput() throws IOException
      {
        InputStreamReader reader = new InputStreamReader(socket.getInputStream());
        bufferedReader = new BufferedReader(reader);
      }
      
      @Override
      public void close() {
        // Failures while closing the reader are ignored. The socket is closed in a separate try,
        // so it is closed even when the reader fails.
        try {
          if (null != writer)
            writer.close();
          if (null != bufferedReader) {
            bufferedReader.close();
          }
        }
        catch (IOException ignored) {}
        
        try
        {
          if (socket != null) {
            socket.close();
          }
        }
        catch (IOException e) {
          DebugManager.getDefault().printException("Failed to close the socket.", e);
        }
      }
      
      @Override
      public void send(String message) throws IOException
      {
        // println ends the message with the platform line separator. This needs connect to have
        // set writer.
        writer.println(message);
        writer.flush();
      }
      
      @Override
      public String receive() throws IOException
      {
        try {
          // null means either end of stream or timeout, and callers cannot tell which. This needs
          // openInput; without it bufferedReader is null.
          String line = bufferedReader.readLine();
          if (null != line)
          {
            line = line.trim().toLowerCase();
          }
          return line;
        }
        catch (SocketTimeoutException e) {
          DebugManager.getDefault().printWarning("Socket Timeout ");
        }
        return null;
      }
    };
  }
  
  public static int parsePort(String portString)
  {
    // Only ASCII digits are accepted: "8080" gives 8080, " 8080" and "-1" give the "must be a
    // number" message, and "" gives the empty message. Digit strings beyond int range, such as
    // "99999999999", pass the pattern but parseInt throws its own NumberFormatException. Values
    // above 65535 are returned here and then rejected by InetSocketAddress.
    Matcher matcher = Pattern.compile("^[0-9]+$").matcher(portString);
    if (matcher.matches()) {
      return Integer.parseInt(portString);
    }
    String message = portString.isEmpty() ? "Host port must not be empty." : "Host port must be a number.";throw new NumberFormatException(message);
  }
  
  /**
   * The settings are typed as ServerConnectionConfig, and connect casts them back to
   * RisPreferences, the type this class's constructor takes.
   */
  public static ServerConnectionConfig getConfig(SocketConnector connector)
  {
    return connector.settings;
  }
  
  /**
   * getHost, getHostLabel and getHostDescription all return the same destination value.
   */
  public static String getHost(SocketConnector connector)
  {
    return connector.destination;
  }
  
  public static String getHostLabel(SocketConnector connector)
  {
    return connector.destination;
  }
  
  public static String getHostDescription(SocketConnector connector)
  {
    return connector.destination;
  }
}
