/*
 * Sends commands to a DICOM service over a ConnectionStreams pair. Each command opens the
 * connection, writes the command with its parameters, reads a multi-valued key/value reply only if
 * one is expected, and closes the connection again. The static helpers each build a throwaway
 * client, which uses a LocalDicomConnection when given null. They differ in how they report
 * failure: status queries throw IOException, while the command senders log a ProtocolException and
 * return false or nothing. The wire format is handled by writeResponse and readResponse, inherited
 * from ControlResponseIO.
 */
package MelvaVo;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.dicomscp.DicomScpServerStatus;
import com.syrobex.viewer.dicomscp.DicomServiceMessageType;
import com.syrobex.viewer.dicomscp.DicomServiceResponseKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.MultiMap;

public class DicomScpClient
  extends ControlResponseIO
{
  private final ConnectionStreams connection;
  
  public ConnectionStreams getConnection()
  {
    return this.connection;
  }
  
  public DicomScpClient()
  {
    this(null);
  }
  
  /**
   * A null connection selects LocalDicomConnection, so every no-argument static helper talks to
   * that default.
   */
  public DicomScpClient(ConnectionStreams connection)
  {
    if (connection != null)
    {
      this.connection = connection;
    }
    else
    {
      this.connection = new LocalDicomConnection();
    }
  }
  
  public static long getStartupTime(ConnectionStreams connection)
    throws IOException
  {
    return new DicomScpClient(connection).fetchServerStatus().getStartupTime();
  }
  
  public static long getStartupTime()
    throws IOException
  {
    return getStartupTime((ConnectionStreams) null);
  }
  
  /**
   * Any IOException while fetching status counts as unavailable, including a ProtocolException for
   * a malformed number.
   */
  public static boolean isServerAvailable(ConnectionStreams connection)
  {
    try
    {
      getServerStatus(connection);
    }
    catch (IOException e)
    {
      return false;
    }
    return true;
  }
  
  public static boolean isServerAvailable()
  {
    return isServerAvailable(null);
  }
  
  public static SystemStatus getServerStatus(ConnectionStreams connection)
    throws IOException
  {
    return new DicomScpClient(connection).fetchServerStatus();
  }
  
  public static SystemStatus getServerStatus()
    throws IOException
  {
    return getServerStatus(null);
  }
  
  /**
   * Sends STATUS and waits for a reply. Each of the four fields is optional: a missing key leaves
   * the times and the rebuild status null and the server status UNKNOWN. Only the first value
   * stored under each key is used. lookingForKey names the numeric key being parsed, so a
   * NumberFormatException can quote the bad value; for example, STARTUP_TIME=abc becomes a
   * ProtocolException quoting abc.
   */
  private SystemStatus fetchServerStatus()
    throws IOException
  {
    MultiMap responseFirst = sendCommandWithResponse(DicomServiceMessageType.STATUS, Collections.EMPTY_LIST, true);
    Long startupTime = null;
    Long currentTime = null;
    String rebuildDatabaseStatus = null;
    DicomScpServerStatus serverStatus = DicomScpServerStatus.UNKNOWN;
    String lookingForKey = null;
    try
    {
      if (responseFirst.containsKey(DicomServiceResponseKey.STARTUP_TIME.toString()))
      {
        lookingForKey = DicomServiceResponseKey.STARTUP_TIME.toString();
        startupTime = new Long(getFirstValue(lookingForKey, responseFirst));
      }
      if (responseFirst.containsKey(DicomServiceResponseKey.CURRENT_TIME.toString()))
      {
        lookingForKey = DicomServiceResponseKey.CURRENT_TIME.toString();
        currentTime = new Long(getFirstValue(lookingForKey, responseFirst));
      }
      if (responseFirst.containsKey(DicomServiceResponseKey.DATABASE_REBUILD_STATUS.toString())) {
        rebuildDatabaseStatus = getFirstValue(DicomServiceResponseKey.DATABASE_REBUILD_STATUS.toString(), responseFirst);
      }
      if (responseFirst.containsKey(DicomServiceResponseKey.DICOM_SCP_SERVER_STATUS.toString())) {
        serverStatus = DicomScpServerStatus.getDicomScpServerStatus(getFirstValue(DicomServiceResponseKey.DICOM_SCP_SERVER_STATUS.toString(), responseFirst));
      }
      SystemStatus systemStatus = new SystemStatus(startupTime, currentTime, rebuildDatabaseStatus, serverStatus);
      
      return systemStatus;
    }
    catch (NumberFormatException e)
    {
      throw new ProtocolException("Was expecting a long. Received: " + getFirstValue(lookingForKey, responseFirst));
    }
  }
  
  public static String getFirstValue(String key, MultiMap response)
  {
    // Returns null when the key is absent from the reply.
    List values = (List)response.get(key);
    if (values == null) {
      return null;
    }
    return (String)values.get(0);
  }
  
  public static void rebuildDatabase()
  {
    rebuildDatabase((ConnectionStreams)null);
  }
  
  public static void rebuildDatabase(ConnectionStreams connection)
  {
    // No reply is read, and a send failure is logged rather than thrown, so this method returns
    // normally either way.
    try
    {
      new DicomScpClient(connection).sendCommand(DicomServiceMessageType.REBUILD_DATABASE);
    }
    catch (ProtocolException e)
    {
      DebugManager.getDefault().printException("Unable to send the " + DicomServiceMessageType.REBUILD_DATABASE + " command.", e);
    }
  }
  
  public static void sendStoreScu()
  {
    sendStoreScu(null);
  }
  
  public static void sendStoreScu(ConnectionStreams connection)
  {
    try
    {
      new DicomScpClient(connection).sendCommand(DicomServiceMessageType.STORE_SCU);
    }
    catch (ProtocolException e)
    {
      DebugManager.getDefault().printException("Unable to send the " + DicomServiceMessageType.STORE_SCU + " command.", e);
    }
  }
  
  public static boolean restart()
  {
    return restart(null);
  }
  
  /**
   * Returns true once the command is written and the connection closed, without waiting for any
   * reply. A failure to close is only logged and still yields true; false comes only from a
   * ProtocolException while sending.
   */
  public static boolean restart(ConnectionStreams connection)
  {
    try
    {
      new DicomScpClient(connection).sendCommand(DicomServiceMessageType.RESTART);
      return true;
    }
    catch (ProtocolException e)
    {
      DebugManager.getDefault().printException("Unable to send the " + DicomServiceMessageType.RESTART + " command.", e);
    }
    return false;
  }
  
  public static boolean importDicomDir(List files, List seriesInstanceUids)
  {
    return importDicomDir(null, files, seriesInstanceUids);
  }
  
  /**
   * Each file becomes a FILENAME_KEY=absolute-path parameter and each UID a
   * SERIES_INSTANCE_UID_KEY=uid parameter, with all files first. For example, file /data/a.dcm and
   * UID 1.2 give those two parameters in that order, each key written by its toString. The lists
   * must hold only File and String elements respectively.
   */
  public static boolean importDicomDir(ConnectionStreams connection, List files, List seriesInstanceUids)
  {
    List parameters = new ArrayList();
    for (Iterator fileIterator = files.iterator(); fileIterator.hasNext();)
    {
      File file = (File)fileIterator.next();
      parameters.add(DicomServiceResponseKey.FILENAME_KEY + "=" + file.getAbsolutePath());
    }
    for (Iterator uidIterator = seriesInstanceUids.iterator(); uidIterator.hasNext();)
    {
      String seriesInstanceUid = (String)uidIterator.next();
      parameters.add(DicomServiceResponseKey.SERIES_INSTANCE_UID_KEY + "=" + seriesInstanceUid);
    }
    try
    {
      new DicomScpClient(connection).sendCommand(DicomServiceMessageType.IMPORT_DICOMDIR, parameters);
      return true;
    }
    catch (ProtocolException e)
    {
      DebugManager.getDefault().printException("Unable to send the " + DicomServiceMessageType.IMPORT_DICOMDIR + " command.", e);
    }
    return false;
  }
  
  public static boolean reloadConfig()
  {
    return reloadConfig(null);
  }
  
  public static boolean reloadConfig(ConnectionStreams connection)
  {
    try
    {
      new DicomScpClient(connection).sendCommand(DicomServiceMessageType.RELOAD_CONFIG);
      return true;
    }
    catch (ProtocolException e)
    {
      DebugManager.getDefault().printException("Unable to send the " + DicomServiceMessageType.RELOAD_CONFIG + " command.", e);
    }
    return false;
  }
  
  private void sendCommand(DicomServiceMessageType command)
    throws ProtocolException
  {
    sendCommand(command, Collections.EMPTY_LIST);
  }
  
  private void sendCommand(DicomServiceMessageType command, List parameters)
    throws ProtocolException
  {
    sendCommandWithResponse(command, parameters, false);
  }
  
  /**
   * Opens the connection, writes the request, and reads the reply only when expectingResponse is
   * set; otherwise it returns null. Failures while sending or reading are rethrown as
   * DicomServiceProtocolException carrying the cause. Failures while closing are only logged, so a
   * request that was sent still counts as success.
   */
  public MultiMap sendCommandWithResponse(DicomServiceMessageType command, List parameters, boolean expectingResponse)
    throws DicomServiceProtocolException
  {
    Debug debug = DebugManager.getDefault();
    MultiMap response = null;
    PrintWriter out = null;
    try
    {
      try
      {
        this.connection.open();
        debug.printTrace("Sending " + command + " to DICOM service. Follow logs from DicomScp found in " + new File(AppPaths.getLogDirectory(), "DicomScp.log").getAbsolutePath());
        
        out = new PrintWriter(this.connection.getOutputStream());
        writeResponse(out, command, parameters);
        
        // PrintWriter buffers its output, so without this flush the request could stay unsent
        // while the reader waits for a reply.
        out.flush();
      }
      catch (IOException e)
      {
        throw new DicomServiceProtocolException("Unable to send message to the DICOM service", e);
      }
      // The response is read while the connection is still open
      if (expectingResponse) {
        try
        {
          BufferedReader resp = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
          
          response = readResponse(resp);
        }
        catch (IOException e)
        {
          throw new DicomServiceProtocolException("Unable to read the response for " + command + " from the DICOM service", e);
        }
      }
    }
    finally
    {
      // PrintWriter.close reports no IOException, so the connection is closed even if closing the
      // writer hit an error.
      try
      {
        if (out != null) {
          out.close();
        }
        this.connection.close();
      }
      catch (IOException e)
      {
        debug.printException("Unable to close Dicom service connection", e);
      }
    }
    return response;
  }
}
