/*
 * Downloads a bookmark icon from a server and stores it on that server's launcher bookmark.
 * loadBookmarkIcon checks a control-file switch and an icon path. It then hands a fetch to
 * CallableUtilities with a callback that size-checks the bytes, saves them through the launcher
 * and re-adds the bookmark. readUrl does the HTTP read.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import StringUtilities.StringCheck;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class BookmarkIconLoader
{
  private static final long MAX_ICON_BYTES = 6144L;
  private static final String APP_NAME = "MelvaVo";
  private static final String DISPLAY_ICON_KEY = "displayBookmarkIcon";
  private static final String ICON_KEY = "loginWindowBookmarkIcon";
  
  /**
   * Returns right after the setup. The download and the bookmark update happen later through the
   * callback, and failures are only logged.
   */
  public static void loadBookmarkIcon(final ServerLocation launcher, final URL url, ControlFile controlFile)
  {
    if (!isIconEnabled(controlFile)) {
      return;
    }
    final String iconPath = controlFile.GetStringValue("MelvaVo", "loginWindowBookmarkIcon");
    if (StringCheck.isStringBlank(iconPath))
    {
      DebugManager.getDefault().printError("Cannot download the bookmark icon from PACS " + url + " : no value found for the 'loginWindowBookmarkIcon' key");
      return;
    }
    Callable iconLoader = new Callable()
    {
      public Object call()
        throws Exception
      {
        return BookmarkIconLoader.fetchBytes(url, iconPath);
      }
    };
    CallAdapter callback = new CallAdapter()
    {
      public void handleSuccess(Object object)
      {
        DebugManager.getDefault().printTrace("Bookmark icon downloaded successfully from PACS " + url);
        byte[] iconBytes = (byte[])object;
        // Icons up to and including 6144 bytes are kept. A 6145-byte download is logged and
        // dropped, and the bookmark is left untouched.
        if (iconBytes.length > 6144L)
        {
          DebugManager.getDefault().printError("Bookmark icon dropped, its size exceeds 6144 bytes and it's: " + iconBytes.length);
          return;
        }
        launcher.setCertificate(iconBytes);
        ApplicationHub.getInstance().getLauncherPreferences().addBookmark(launcher);
        DebugManager.getDefault().printTrace("Bookmark icon saved in its bookmark");
      }
      
      public void handleException(Exception e)
      {
        DebugManager.getDefault().printException("Cannot download icon file: ", e);
      }
    };
    CallableUtilities.execute(iconLoader, callback, Invoker.EVENT_THREAD_INVOKER);
  }
  
  /**
   * A value that fails to parse with NumberFormatException counts as disabled and is only traced,
   * so no download starts.
   */
  private static boolean isIconEnabled(ControlFile controlFile)
  {
    try
    {
      return controlFile.GetBooleanValue("MelvaVo", "displayBookmarkIcon");
    }
    catch (NumberFormatException e)
    {
      DebugManager.getDefault().printTrace("Cannot get displayBookmarkIcon key: " + e.getMessage()); }
    return false;
  }
  
  /**
   * Resolves path against baseUrl by java.net.URL rules, so a relative path lands under the base
   * and an absolute URL replaces it. The cast requires an HTTP or HTTPS URL.
   */
  private static byte[] readUrl(URL baseUrl, String path)
    throws IOException
  {
    InputStream stream = null;
    HttpURLConnection connection = null;
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try
    {
      connection = (HttpURLConnection)new URL(baseUrl, path).openConnection();
      stream = new BufferedInputStream(connection.getInputStream());
      FileOperations.copy(stream, output);
      return output.toByteArray();
    }
    finally
    {
      // Runs whether copying succeeds or throws, closing the stream first and then disconnecting.
      if (stream != null) {
        stream.close();
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
  
  /**
   * Public entry used by the background Callable; it adds nothing beyond readUrl.
   */
  public static byte[] fetchBytes(URL url, String path)
    throws IOException
  {
    return readUrl(url, path);
  }
}
