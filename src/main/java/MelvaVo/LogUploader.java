/*
 * Packs the application's log files into one zip archive and streams it in a single POST to a
 * server servlet, reporting progress on a ProgressMeter and leaving a status message and result
 * for the caller. upload() drives the flow: it lists the log files, builds a URL carrying user,
 * session, client, local address and application parameters, then writeZip() and addFile() stream
 * each file into the request body before readResponse() interprets the reply. A cancel() from
 * another thread sets a flag that upload() and writeZip() check between steps. isUploadAvailable()
 * separately asks the server whether it lists the upload action.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import HttpUtilities.UriBuilder;

import com.google.common.io.ByteStreams;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.logging.DebugManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUploader
{
   private static final String availableActionsPath = "/XmlDataServlet/availableActions";
   private static final String executePath = "XmlDataServlet/XmlDataServlet.Execute";
   private static final String uploadLogFilesAction = "uploadLogFiles";
   private static final String actionParam = "action";
   private static final String usernameParam = "username";
   private static final String sidParam = "SID";
   private static final String clientIdParam = "clientId";
   private static final String remoteHostIpParam = "remoteHostIP";
   private static final String applicationNameParam = "applicationName";
   private static final String automaticUploadParam = "automaticUpload";

   private static final long oneMegabyte = 1024 * 1024;
   private static final long fiftyMegabytes = 50 * oneMegabyte;

   /**
    * Fraction of the meter reached once log files are found; writeZip spreads the remaining 0.8
    * evenly over the files.
    */
   private static final double uploadStartProgress = .2;

   private URL serverUrl;
   private String username;
   private String sid;
   private String clientId;
   private String applicationName;
   private int responseCode;
   private String statusMessage;
   /**
    * Volatile so a cancel() made on another thread is seen by the upload loop; cancellation is
    * checked only between steps, never inside a single file copy.
    */
   private volatile boolean cancelled = false;
   /**
    * Set to true when writeZip starts; upload() resets it to false at the start of each call.
    */
   private boolean uploading;
   private final boolean automaticUpload;

   public LogUploader(URL serverUrl, String username, String sid, String clientId, String applicationName)
   {
      this(serverUrl, username, sid, clientId, applicationName, false);
   }

   public LogUploader(URL serverUrl, String username, String sid, String clientId, String applicationName, boolean automaticUpload)
   {
      this.serverUrl = serverUrl;
      this.username = username;
      this.sid = sid;
      this.clientId = clientId;
      this.applicationName = applicationName;
      // Stays 503 until a response has actually been read by readResponse.
      responseCode = HttpURLConnection.HTTP_UNAVAILABLE;
      cancelled = false;
      uploading = false;
      statusMessage = "Upload not started";
      this.automaticUpload = automaticUpload;
   }

   /**
    * @param meter progress display for the upload
    * @return <b>true</b> when the response code is 201 or <b>false</b> for all other values.
    */
   public boolean upload(ProgressMeter meter)
   {
      meter.advanceMeter(0);

      uploading = false;
      boolean result = false;
      HttpURLConnection connection = null;
      InputStream inputStream = null;
      try
      {
         // Cancellation is checked before each costly step; these early returns still run the
         // finally block but return before the meter is set to 1.
         if (cancelled)
         {
            statusMessage = "Uploading log files successfully cancelled.";
            return false;
         }
         List<File> logFiles = LogFileUtils.getLogFiles();
         // An empty list stops here, which also keeps writeZip from dividing its progress range by
         // zero files.
         if (logFiles.isEmpty())
         {
            statusMessage = "No log files found.";
            return false;
         }

         if (cancelled)
         {
            statusMessage = "Uploading log files successfully cancelled.";
            return false;
         }

         meter.advanceMeter(uploadStartProgress);

         URL url = buildUploadUrl();
         // The query carries the session id, so only the address without it is logged
         Log.trace("Open Connection to " + url.getProtocol() + "://" + url.getAuthority() + url.getPath());
         connection = (HttpURLConnection)url.openConnection();
         connection.setDoInput(true);
         connection.setDoOutput(true);
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Content-Type", "application/zip");
         // A chunk length of 0 selects the default chunk size, so the zip is streamed without its
         // total length known in advance.
         connection.setChunkedStreamingMode(0);

         if (cancelled)
         {
            statusMessage = "Uploading log files successfully cancelled.";
            return false;
         }

         OutputStream outputStream = connection.getOutputStream();
         writeZip(meter, outputStream, logFiles);

         // After a cancel during writeZip the archive was closed early, so the server may already
         // hold part of the logs.
         if (cancelled)
         {
            statusMessage = "Upload cancelled. Some logs might have been uploaded.";
            return false;
         }

         result = readResponse(connection);
      }
      catch (UnknownHostException e)
      {
         statusMessage = "Error while uploading log files";
         DebugManager.getDefault().printException("Could not determine local IP address", e);
      }
      catch (IOException e)
      {
         statusMessage = "Error while uploading log files";
         DebugManager.getDefault().printException("Error uploading log files", e);
      }
      finally
      {
         if (connection != null)
         {
            connection.disconnect();
         }
      }
      // Reached after a completed upload or a caught exception, but not after the early cancel or
      // no-file returns.
      meter.advanceMeter(1);

      Log.trace("Result sucess = " + result + " Response message: " + statusMessage);
      return result;
   }

   public void cancel()
   {
      Log.trace("Log files upload cancelled by the user");
      cancelled = true;
   }

   /**
    * True only when the server answers 200 and one of its newline-separated lines equals the
    * upload action name; any error gives false.
    */
   public static boolean isUploadAvailable(URL serverUrl)
   {
      return fetchAvailableActions(serverUrl).contains(uploadLogFilesAction);
   }

   private static List fetchAvailableActions(URL serverUrl)
   {
      HttpURLConnection connection = null;
      try
      {
         URL url = availableActionsUrl(serverUrl);
         Log.debug("Verifying if Log Files can be uploaded to server:  " + url.toExternalForm());
         connection = (HttpURLConnection)url.openConnection();
         int responseCode = connection.getResponseCode();
         switch (responseCode)
         {
            case HttpURLConnection.HTTP_OK:
               return parseActions(connection.getInputStream());

            case HttpURLConnection.HTTP_NOT_FOUND:
               Log.trace(url.toExternalForm() + " not found ");
               break;
            default:
               Log.trace(url.toExternalForm() + " status code is " + responseCode);
         }
      }
      catch (Exception e)
      {
         Log.trace("Error while querying XmlDataServlet AvailableActions: " + e);
      }
      finally
      {
         if (connection != null)
         {
            connection.disconnect();
         }
      }
      // Not-found, other status codes and exceptions all fall through to an empty list.
      return Collections.EMPTY_LIST;
   }

   private boolean readResponse(HttpURLConnection connection) throws IOException
   {
      responseCode = connection.getResponseCode();
      Log.trace("XmlDataServlet response code: " + responseCode + ", responseMessage " + connection.getResponseMessage());
      // Success is 201 Created, with the response body kept as the status message; a 200 reply is
      // reported as a bad request and returns false.
      if (responseCode == HttpURLConnection.HTTP_CREATED)
      {
         statusMessage = FileOperations.readStringFromInputStream(connection.getInputStream(), "ISO-8859-1");
         return true;
      }
      else if (responseCode == HttpURLConnection.HTTP_OK)
      {
         statusMessage = "Bad Request: Parameters missing or invalid action";
         return false;
      }
      else
      {
         // For any other code the error stream is read as the message only when the content type
         // is plain text.
         if ("text/plain".equals(connection.getContentType()))
         {
            statusMessage = FileOperations.readStringFromInputStream(connection.getErrorStream(), "ISO-8859-1");
         }
         else
         {
            statusMessage = "Error uploading log files";
         }
         return false;
      }
   }

   private static URL availableActionsUrl(URL serverUrl)
   {
      return new UriBuilder(serverUrl, availableActionsPath).getUrl();
   }

   private URL buildUploadUrl() throws UnknownHostException
   {
      UriBuilder uri = new UriBuilder(serverUrl, executePath);
      uri.addParameter(actionParam, uploadLogFilesAction);
      uri.addParameter(usernameParam, username);
      uri.addParameter(sidParam, sid);
      uri.addParameter(clientIdParam, clientId);
      // Resolving the local address can throw UnknownHostException, which upload() catches and
      // logs separately.
      uri.addParameter(remoteHostIpParam, InetAddress.getLocalHost().getHostAddress());
      uri.addParameter(applicationNameParam, applicationName);
      uri.addParameter(automaticUploadParam, automaticUpload);
      return uri.getUrl();
   }

   private static List parseActions(InputStream inputStream)
   {
      List result = new ArrayList();
      try
      {
         String resultStr = FileOperations.readStringFromInputStream(inputStream, "ISO-8859-1");
         // Each line of the reply is taken as one action name; a read failure leaves the list
         // empty.
         result = Arrays.asList(resultStr.split("\n"));
      }
      catch (Exception e)
      {
         Log.trace("Error while Reading AvailableActions response: " + e);
      }
      return result;
   }

   private void writeZip(ProgressMeter meter, OutputStream out, List<File> files) throws IOException
   {
      uploading = true;
      ZipOutputStream zipStream = new ZipOutputStream(out);
      try
      {
         // Example: with 4 files the step is 0.2, so the meter moves to 0.4, 0.6, 0.8 and finally
         // 1.0.
         double step = (1 - uploadStartProgress) / files.size();
         int filesUploaded = 0;
         ZipEntryNamer namer = new ZipEntryNamer();

         for (File file : files)
         {
            // Returning here still runs the finally block, which closes the zip and the request
            // body with the entries already written.
            if (cancelled) { return; }

            String entry = namer.entryNameFor(file);
            Log.trace("Uploading " + file.getAbsolutePath() + " as " + entry);
            zipStream.putNextEntry(new ZipEntry(entry));
            addFile(zipStream, file);
            zipStream.closeEntry();

            filesUploaded++;
            meter.advanceMeter(uploadStartProgress + filesUploaded * step);
         }
      }
      finally
      {
         // Closing the zip writes its central directory and also closes the connection's output
         // stream.
         zipStream.close();
      }
   }

   private void addFile(ZipOutputStream zipStream, File file) throws IOException
   {
      InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
      try
      {
         // Taking copy's third argument as a byte cap, a file over 50 MB keeps its first megabyte,
         // a cut marker and its last 50 MB. Example: an 80 MB file copies 1 MB, skips 80 - 50 - 1
         // = 29 MB, writes the marker, then copies the remaining 50 MB.
         if (file.length() > fiftyMegabytes)
         {
            FileOperations.copy(inputStream, zipStream, oneMegabyte);
            ByteStreams.skipFully(inputStream, file.length() - fiftyMegabytes - oneMegabyte);
            String cutLabel = new String("\n...LOG CUT......LOG CUT......LOG CUT.......LOG CUT.......\n");
            FileOperations.copy(new BufferedInputStream(new ByteArrayInputStream(cutLabel.getBytes())), zipStream);
         }
         
         long size = FileOperations.copy(inputStream, zipStream, fiftyMegabytes);
         // With the last copy capped at 50 MB, this holds only for files longer than that.
         if (size < file.length())
         {
            Log.trace(file + " size is " + (file.length() / oneMegabyte) + " MB, truncated to " + (fiftyMegabytes / oneMegabyte) + " MB");
         }
      }
      catch (IOException e)
      {
         Log.trace("Failed to add file:" + " " + file.getAbsolutePath() + " to zip output.");
         // Rethrown so upload() abandons the whole upload and reports an error.
         throw e;
      }
      finally
      {
         // The file stream is closed on every path, while the zip stream stays open for the next
         // entry.
         inputStream.close();
      }
      return;
   }
   
   public String getStatusMessage()
   {
      return statusMessage;
   }

   public boolean isUploading()
   {
      return uploading;
   }

   public boolean isCancelled()
   {
      return cancelled;
   }
}
