/*
 * Maps one ServerLocation to and from the keys of a single Preferences node. read() rebuilds a
 * location from the stored values and uses defaults for absent keys. write() puts each field back
 * under the same keys, and the password goes through PreferencesStore's encryption helpers.
 */
package MelvaVo;

import com.syrobex.lib.net.proxy.WebProxyManagementUtilities.ProxyConnectionType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.Preferences;

/**
 * One server bookmark in the launcher preferences: a numbered child of the "Bookmarks" node. The
 * password is kept encrypted, as the automatic login record keeps it.
 */
public class BookmarkNode {
    private static final String ALIAS_KEY = "Alias";
    private static final String ADDRESS_KEY = "Address";
    private static final String URL_KEY = "URL";
    private static final String ENABLED_KEY = "Enabled";
    private static final String USERNAME_KEY = "Username";
    private static final String PASSWORD_KEY = "Password";
    private static final String SECURE_KEY = "Secure";
    private static final String ICON_KEY = "Icon";
    private static final String PROXY_HOST_KEY = "Proxy Host";
    private static final String PROXY_PORT_KEY = "Proxy Port";
    private static final String PROXY_TYPE_KEY = "Proxy Type";

    private final Preferences node;

    public BookmarkNode(Preferences node) {
        this.node = node;
    }

    public ServerLocation read() throws MalformedURLException {
        // The password is decrypted only when its key exists, so a bookmark without one reads back
        // with an empty password, not null.
        String password = node.get(PASSWORD_KEY, null) == null ? null : PreferencesStore.getDecrypted(node, PASSWORD_KEY);
        // Absent keys give an empty alias, address and username, enabled per
        // ServerLocation.ENABLED, secure true, no icon, proxy port 0 and proxy type UNKNOWN. An
        // absent URL yields new URL(""), which throws MalformedURLException. A stored proxy type
        // name that is not a constant makes valueOf throw IllegalArgumentException.
        return new ServerLocation(node.get(ALIAS_KEY, ""), node.get(ADDRESS_KEY, ""), new URL(node.get(URL_KEY, "")),
            node.getBoolean(ENABLED_KEY, ServerLocation.ENABLED), node.get(USERNAME_KEY, ""), password == null ? "" : password,
            node.getBoolean(SECURE_KEY, true), node.getByteArray(ICON_KEY, null), node.get(PROXY_HOST_KEY, ""),
            node.getInt(PROXY_PORT_KEY, 0), ProxyConnectionType.valueOf(node.get(PROXY_TYPE_KEY, ProxyConnectionType.UNKNOWN.name())));
    }

    public void write(ServerLocation location) {
        // Stored as the constructor takes them back: getAddress gives the alias the constructor
        // sets first, getAlias the address.
        node.put(ALIAS_KEY, location.getAddress() == null ? "" : location.getAddress());
        node.put(ADDRESS_KEY, location.getAlias() == null ? "" : location.getAlias());
        node.put(URL_KEY, location.getUrl().toString());
        node.putBoolean(ENABLED_KEY, location.isEnabled());
        node.put(USERNAME_KEY, location.getUsername() == null ? "" : location.getUsername());
        // An absent password is stored as an encrypted empty string, so read() finds the key and
        // decrypts it to "".
        PreferencesStore.putEncrypted(node, PASSWORD_KEY, location.getPassword() == null ? "" : location.getPassword());
        node.putBoolean(SECURE_KEY, location.isSecure());
        // The icon key is written only when there is a certificate, so a null certificate leaves
        // any icon stored earlier in place.
        if (location.getCertificate() != null) {
            node.putByteArray(ICON_KEY, location.getCertificate());
        }
        node.put(PROXY_HOST_KEY, location.getProxyHost() == null ? "" : location.getProxyHost());
        node.putInt(PROXY_PORT_KEY, location.getProxyPort());
        node.put(PROXY_TYPE_KEY, location.getProxyType().name());
    }
}
