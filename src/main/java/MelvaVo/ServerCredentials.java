/*
 * Holds a server URL, login and password and moves them to and from a Preferences node. save
 * stores the password through PreferencesStore.putEncrypted, and load reads it back with
 * getDecrypted. load gives null when any part is missing, blank, not returned by getDecrypted or
 * not a valid URL. clear blanks every key and syncs, so a later load returns null.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ServerCredentials {
  private static final String URL_KEY = "URL";
  private static final String LOGIN_KEY = "LOGIN";
  private static final String PASSWORD_KEY = "PASSWORD";

  private URL url;
  private String login;
  private String password;

  public ServerCredentials(URL url, String login, String password) {
    this.url = url;
    this.login = login;
    this.password = password;
  }

  public URL getUrl() {
    return url;
  }

  public String getLogin() {
    return login;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ServerCredentials)) {
      return false;
    }

    ServerCredentials sc = (ServerCredentials) obj;
    // Equality needs all three fields to match, password included.
    return this.url.equals(sc.url) && this.login.equals(sc.login) && this.password.equals(sc.password);
  }

  public String getPassword() {
    return password;
  }

  public void save(Preferences pref) {
    pref.put(URL_KEY, url.toString());
    pref.put(LOGIN_KEY, login);
    PreferencesStore.putEncrypted(pref, PASSWORD_KEY, password);
  }

  public static ServerCredentials load(Preferences pref) {
    // A missing key reads as the empty string and so counts as blank.
    String urlString = pref.get(URL_KEY, "");
    if (StringCheck.isStringBlank(urlString)) {
      return null;
    }

    String login = pref.get(LOGIN_KEY, "");
    if (StringCheck.isStringBlank(login)) {
      return null;
    }

    String password = PreferencesStore.getDecrypted(pref, PASSWORD_KEY);
    if (password == null) {
      return null;
    }

    URL url = null;
    try {
      // The URL is parsed last, after every other check has passed; a malformed one gives null,
      // the same as a missing one.
      url = new URL(urlString);
    } catch (MalformedURLException e) {
      return null;
    }
    return create(url, login, password);
  }

  public static ServerCredentials fromSession(ServerLocation session) {
    return create(session.getUrl(), session.getUsername(), session.getPassword());
  }

  public static void clear(Preferences pref) throws BackingStoreException {
    pref.put(URL_KEY, "");
    pref.put(LOGIN_KEY, "");
    pref.put(PASSWORD_KEY, "");
    // sync pushes the blanked values to the backing store and can throw BackingStoreException to
    // the caller.
    pref.sync();
  }

  private static ServerCredentials create(URL url, String login, String password) {
    return new ServerCredentials(url, login, password);
  }
}
