/*
 * Downloads a text response for a hardware id into a local file. downloadTo builds a GET URL from
 * LicenseMessages.downloadUrl with one encoded hwid parameter and opens the connection. It rejects
 * a response whose response-type header says ERROR, then copies the body line by line into the
 * file and closes both streams.
 */
package MelvaVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class EStoreDownloader {
   private static final String ENCODING = "UTF-8";

   public static void downloadTo(String hardwareId, File file) throws IOException, EStoreException {
      URL url = buildRequestUrl(hardwareId);
      BufferedReader reader = null;
      PrintWriter writer = null;

      try {
         reader = openResponseReader(url);
         writer = new PrintWriter(new FileOutputStream(file), true);

         String line;
         // readLine strips line terminators and println writes the platform line separator, so the
         // file's line endings follow this machine, not the server.
         while((line = reader.readLine()) != null) {
            writer.println(line);
         }
      } finally {
         // Each close sits in its own try, so a failing reader close cannot skip the writer close,
         // and close errors never replace an exception thrown by the copy.
         try {
            if (reader != null) {
               reader.close();
            }
         } catch (Exception ignored) {
         }

         try {
            if (writer != null) {
               writer.close();
            }
         } catch (Exception ignored) {
         }
      }

   }

   private static URL buildRequestUrl(String hardwareId) throws UnsupportedEncodingException, MalformedURLException {
      // Both name and value go through URLEncoder with UTF-8, so a hardware id "a b/c" becomes
      // "a+b%2Fc" and cannot break the query string.
      String query = encodeParam("hwid") + "=" + encodeParam(hardwareId);
      return new URL(LicenseMessages.downloadUrl + "?" + query);
   }

   private static String encodeParam(String value) throws UnsupportedEncodingException {
      return URLEncoder.encode(value, "UTF-8");
   }

   private static BufferedReader openResponseReader(URL url) throws IOException, ProtocolException, EStoreException {
      Log.trace("Hitting E-Store with URL: " + url);
      URLConnection connection = url.openConnection();
      connection.setUseCaches(false);
      // Reading a header field makes the connection send the request; the body is only opened when
      // the type header is absent or is not ERROR in any letter case.
      String responseType = connection.getHeaderField("Syrobex-response-type");
      String responseDescription = connection.getHeaderField("Syrobex-response-description");
      if (responseType != null && responseType.equalsIgnoreCase("ERROR")) {
         Log.error("Error returned by e-store for URL: " + url.toString() + ", Syrobex-response-description:" + responseDescription);
         throw new EStoreException("Syrobex-response-description:" + responseDescription);
      } else {
         InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
         return new BufferedReader(streamReader);
      }
   }
}
