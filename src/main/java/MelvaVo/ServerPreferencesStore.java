/*
 * Maps a ServerLocation to and from one Preferences node. save clears the node and writes each
 * field under a fixed key. load reads the same keys back, falling back to a default for any key
 * that is missing. The auto-login password is written with PreferencesStore.putEncrypted and read
 * back with getDecrypted.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.net.proxy.WebProxyManagementUtilities;

import java.net.MalformedURLException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ServerPreferencesStore implements CategoryKeys {
    private Preferences preferences;

    public ServerPreferencesStore(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Defaults for absent keys are URL "-", protection off, account link on, port 0, the DIRECT
     * proxy type, no icon data, and empty strings elsewhere. The URL string is parsed here, so a
     * stored value that parseUrl rejects surfaces as MalformedURLException.
     */
    public ServerLocation load() throws MalformedURLException {
        return new ServerLocation(
                getDefaultOrganization(),
                getUserOrganization(),
                ServerLocation.parseUrl(getUrl()),
                isProtected(),
                getAutoLoginUser(),
                getAutoLoginPassword(),
                isAccountLinkDisplayed(),
                getIconImageData(),
                getWebProxyHostName(),
                getWebProxyPort(),
                getWebProxyConnectionType());
    }

    public void save(ServerLocation serverLocation) throws BackingStoreException {
        // Clearing first removes keys from any earlier save, so no old icon data is left when the
        // certificate below is null.
        preferences.clear();
        preferences.putBoolean("Is Protected", serverLocation.isEnabled());
        // Preferences.put rejects null values, so the URL, alias, address, username and proxy host
        // must be non-null; only the certificate is checked.
        preferences.put("Url", serverLocation.getUrl().toExternalForm());
        preferences.put("User Organization", serverLocation.getAlias());
        preferences.put("Default Organization", serverLocation.getAddress());
        preferences.put("AutoLoginUser", serverLocation.getUsername());
        PreferencesStore.putEncrypted(preferences, "AutoLoginPassword", serverLocation.getPassword());
        preferences.putBoolean("Account Link Displayed", serverLocation.isSecure());
        if (serverLocation.getCertificate() != null) {
            preferences.putByteArray("Icon Image Data", serverLocation.getCertificate());
        }
        preferences.put("Web Proxy Host Name", serverLocation.getProxyHost());
        preferences.putInt("Web Proxy Port", serverLocation.getProxyPort());
        // The proxy type is stored as its int value and turned back into a type with fromInt on
        // load.
        preferences.putInt("Web Proxy configuration type", serverLocation.getProxyType().getValue());
    }

    private byte[] getIconImageData() {
        return preferences.getByteArray("Icon Image Data", null);
    }

    private String getDefaultOrganization() {
        return preferences.get("Default Organization", "");
    }

    private String getUserOrganization() {
        return preferences.get("User Organization", "");
    }

    private String getUrl() {
        return preferences.get("Url", "-");
    }

    private boolean isProtected() {
        return preferences.getBoolean("Is Protected", false);
    }

    private boolean isAccountLinkDisplayed() {
        return preferences.getBoolean("Account Link Displayed", true);
    }

    private String getAutoLoginUser() {
        return preferences.get("AutoLoginUser", "");
    }

    private String getAutoLoginPassword() {
        // The raw stored value is checked first, so an absent or blank entry returns an empty
        // string without calling getDecrypted.
        String encryptedPassword = preferences.get("AutoLoginPassword", "");
        if (StringCheck.isStringBlank(encryptedPassword)) {
            return "";
        }
        return PreferencesStore.getDecrypted(preferences, "AutoLoginPassword");
    }

    private String getWebProxyHostName() {
        return preferences.get("Web Proxy Host Name", "");
    }

    private int getWebProxyPort() {
        return preferences.getInt("Web Proxy Port", 0);
    }

    private WebProxyManagementUtilities.ProxyConnectionType getWebProxyConnectionType() {
        return WebProxyManagementUtilities.ProxyConnectionType.fromInt(preferences.getInt("Web Proxy configuration type", WebProxyManagementUtilities.ProxyConnectionType.DIRECT.getValue()));
    }
}
