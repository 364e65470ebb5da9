/*
 * Maintains the launcher's list of server bookmarks kept in the launcher preferences. bookmarksFor
 * picks a starting server from the given URL, the first saved bookmark or the last upgrade URL in
 * the newest log file. updateBookmarks then merges it into the saved list, drops entries pointing
 * at a fixed vendor web address and moves any automatic-login record into a bookmark.
 * setCredentials and clearLogin rewrite the username and password of matching bookmarks and save
 * the list.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerUrlBookmarks
{
    static public List bookmarksFor(URL startUrl)
    {
        ServerLocation server = resolveBookmark(startUrl, ApplicationHub.getInstance().getLauncherPreferences());
        return updateBookmarks(server);
    }

    public static List updateBookmarks(ServerLocation server)
    {
        // The list is written back only inside transferAutoLogin; when there is no automatic-login
        // record, the added server and the removals exist only in the returned list.
        List bookmarks = ApplicationHub.getInstance().getLauncherPreferences().loadBookmarks();

        // Duplicates are judged by ServerLocation.equals; removal runs after the add, so a start
        // server at the vendor address is added and then removed again.
        if ((server != null) && !bookmarks.contains(server))
        {
            bookmarks.add(server);
        }
        removeServerBookmarks(bookmarks);
        transferAutoLogin(bookmarks);

        return bookmarks;
    }

    static public ServerLocation findBookmark(URL url)
    {
        ServerLocation server = new ServerLocation(url);
        List bookmarks = ApplicationHub.getInstance().getLauncherPreferences().loadBookmarks();

        // Returning the stored entry rather than the new one carries over the username and
        // password saved with it; an unknown URL yields the freshly built location.
        int index = bookmarks.indexOf(server);
        if (index >= 0)
        {
            server = (ServerLocation)bookmarks.get(index);
        }
        return server;
    }

    private static void removeServerBookmarks(List bookmarks)
    {
        Iterator it = bookmarks.iterator();
        while (it.hasNext())
        {
            ServerLocation location = (ServerLocation)it.next();
            if (isVendorWebUrl(location.getUrl().toString()))
            {
                Log.trace("Removing Examplesoft Web Server URL.");
                it.remove();
            }
        }
    }

    private static void transferAutoLogin(List bookmarks)
    {
        // With no automatic-login record there is nothing to transfer and nothing is saved.
        ServerCredentials serverCredentials = ApplicationHub.getInstance().getLauncherPreferences().getAutomaticLoginRecord();
        if (serverCredentials == null)
        {
            return;
        }

        // Transfer this record to bookmarks.
        ServerLocation matchingServerLocation = null;
        for (Iterator iterator = bookmarks.iterator(); iterator.hasNext();)
        {
            ServerLocation serverLocation = (ServerLocation)iterator.next();
            // The first bookmark with an equal URL takes the credentials; later duplicates are
            // left unchanged.
            if (serverCredentials.getUrl().equals(serverLocation.getUrl()))
            {
                Log.trace("Transfer the AutomaticLogin record to an existing bookmark url " + serverLocation.getUrl());
                matchingServerLocation = serverLocation;
                break;
            }
        }
        if (matchingServerLocation == null)
        {
            matchingServerLocation = new ServerLocation(serverCredentials.getUrl());
            bookmarks.add(matchingServerLocation);
            Log.trace("Transfer the AutomaticLogin record to a new bookmark url " + matchingServerLocation.getUrl());
        }

        matchingServerLocation.setUsername(serverCredentials.getLogin());
        matchingServerLocation.setPassword(serverCredentials.getPassword());
        // Save merged bookmarks.
        ApplicationHub.getInstance().getLauncherPreferences().saveBookmarks(bookmarks, false);
        // Clearing the record after saving makes the transfer happen once; later calls find no
        // record and return early.
        ApplicationHub.getInstance().getLauncherPreferences().clearAutomaticLogin();
    }

    private static boolean isVendorWebUrl(String urlString)
    {
        // Substring match on the whole string, so the address appearing anywhere in a URL or log
        // line counts.
        return urlString.indexOf("https://www.examplesoft.example") >= 0;
    }

    public static ServerLocation resolveBookmark(URL startUrl, PreferencesStore launcherPreferences)
    {
        // A given URL always goes through findBookmark, which reads bookmarks from ApplicationHub
        // rather than the launcherPreferences argument; that argument is used only when no URL is
        // given.
        if (startUrl != null)
        {
            return findBookmark(startUrl);
        }
        List bookmarks = launcherPreferences.loadBookmarks();
        if (bookmarks.size() > 0)
        {
            return (ServerLocation)bookmarks.get(0);
        }
        return findOldLogUrl();
    }

    /**
     * Find the URL in the most recent log file.
     *
     * @return The URL or null if none is found.
     */
    private static ServerLocation findOldLogUrl()
    {
        File prevLogFile = LogFileUtils.findMostRecentLogFile();
        if (prevLogFile == null)
        {
            return null;
        }
        Log.trace("Found an old log file. Will parse it to get the previous upgrade URL.");
        // Each line is searched for this phrase; group 1 captures the URL up to the next
        // whitespace.
        Pattern pattern = Pattern.compile("Checking for upgrade with URL (\\S+)");
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(prevLogFile));
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find())
                {
                    // The vendor check runs on the whole line, so a matching line pointing there
                    // is skipped and scanning continues with the next one.
                    if (isVendorWebUrl(line))
                    {
                        Log.trace("Found upgrade URL to Examplesoft web site in old log file, skipping");
                    }
                    else
                    {
                        // A malformed URL throws MalformedURLException, which is an IOException,
                        // so the catch below returns null without trying later lines.
                        URL url = new URL(matcher.group(1));
                        // Keeps only protocol, host and port: a logged URL with path /app/upgrade
                        // on port 8080 becomes the same scheme and host, port 8080 and an empty
                        // path. Without an explicit port getPort is -1 and the new URL has none
                        // either.
                        return new ServerLocation(new URL(url.getProtocol(),
                                                          url.getHost(),
                                                          url.getPort(),
                                                          ""));
                    }
                }
            }
            Log.trace("Did not find base or relevant upgrade URL in old log file " + prevLogFile);
            return null;
        }
        catch (IOException ioe)
        {
            Log.exception("Error reading or parsing old log file " + prevLogFile + ": " + ioe.toString(), ioe);
            return null;
        }
        finally
        {
            // Close errors are ignored so they cannot replace the returned value or an exception
            // already being handled.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    static public void clearLogin(URL url)
    {
        setCredentials(url, "", "");
    }

    static public void setCredentials(URL url, String login, String password)
    {
        // A blank login or a blank password clears both, so this method never stores half a
        // credential pair.
        if (StringCheck.isStringBlank(login) || StringCheck.isStringBlank(password))
        {
            login = "";
            password = "";
        }
        List servers = ApplicationHub.getInstance().getLauncherPreferences().loadBookmarks();
        // Every bookmark with an equal URL is updated, not just the first; entries without a URL
        // are skipped.
        for (Iterator it = servers.iterator(); it.hasNext();)
        {
            ServerLocation server = (ServerLocation)it.next();
            URL u = server.getUrl();
            if (u == null || !u.equals(url))
            {
                continue;
            }
            server.setUsername(login);
            server.setPassword(password);
        }
        // Saves even when no bookmark matched.
        ApplicationHub.getInstance().getLauncherPreferences().saveBookmarks(servers, true);
    }
}
