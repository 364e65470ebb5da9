/*
 * Holds one saved connection: a server location, a username, a password and a favorite flag, all
 * set once in a constructor and read back through getters. The URL constructor wraps the URL in a
 * ServerLocation and delegates, and toString masks the password.
 */
package MelvaVo;

import java.net.URL;

public class ConnectionInfo {
  private final ServerLocation location;
  private final String username;
  private final String password;
  private final boolean favorite;

  public ConnectionInfo(ServerLocation location, String username, String password, boolean isFavorite) {
    super();
    this.location = location;
    this.username = username;
    this.password = password;
    this.favorite = isFavorite;
  }

  public ConnectionInfo(URL url, String username, String password, boolean isFavorite) {
    this(new ServerLocation(url), username, password, isFavorite);
  }

  public ServerLocation getLocation() {
    return location;
  }

  public String getPassword() {
    return password;
  }

  public String getUsername() {
    return username;
  }

  public boolean isFavorite() {
    return favorite;
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("Bookmark: [").append(location.getDescription()).append("]");
    buffer.append(" Username: [").append(username).append("]");
    // The password is always written as the same fixed mask, so neither its length nor its content
    // reaches logs or a display.
    buffer.append(" Password: [********]");
    return buffer.toString();
  }

}
