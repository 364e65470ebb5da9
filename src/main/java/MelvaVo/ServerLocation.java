/*
 * Describes a server connection: a URL plus display names, an enabled flag, credentials, an
 * optional certificate and proxy settings. Static parseUrl turns loosely typed input into a URL by
 * trimming, lowercasing, adding a scheme and dropping a default port. Equality and hashing depend
 * only on the URL's protocol, host and effective port, so two locations that differ in path, names
 * or credentials are equal.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.net.proxy.WebProxyManagementUtilities.ProxyConnectionType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class ServerLocation
{
   public static final boolean ENABLED = true;

   private String alias;
   private String address;

   private URL url;
   private boolean enabled;

   private boolean secure;
   private String username;
   private String password;
   private byte[] certificate;

   private String proxyHost;
   private int proxyPort;
   private ProxyConnectionType proxyType = ProxyConnectionType.UNKNOWN;

   public ServerLocation(URL url)
   {
      // Gives empty names and a disabled entry. The four-argument form it calls fills in empty
      // credentials, secure set to true, no certificate, an empty proxy host with port 0 and an
      // UNKNOWN proxy type.
      this("", "", url, false);
   }

   public ServerLocation(String alias, String address, URL url, boolean enabled)
   {
      this(alias, address, url, enabled, "", "", true, null, "", 0, ProxyConnectionType.UNKNOWN);
   }

   public ServerLocation(String alias, String address, URL url, boolean enabled, String username, String password,
                         boolean secure, byte[] certificate, String proxyHost, int proxyPort,
                         ProxyConnectionType proxyType)
   {
      this.alias = alias;
      this.address = address;
      this.url = url;
      this.enabled = enabled;
      this.secure = secure;
      this.username = username;
      this.password = password;
      this.certificate = certificate;
      this.proxyHost = proxyHost;
      this.proxyPort = proxyPort;
      this.proxyType = proxyType;
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   public boolean isEnabled()
   {
      return enabled;
   }

   public boolean hasAlias()
   {
      return !address.equals("");
   }

   public String getAlias()
   {
      return address;
   }

   /**
    * Uses the value set by setAlias when it is non-empty, and otherwise the value set by
    * setAddress.
    */
   public String getDisplayName()
   {
      return hasAlias() ? address : alias;
   }

   public void setAlias(String address)
   {
      this.address = address;
   }

   public String getAddress()
   {
      return alias;
   }

   public void setAddress(String alias)
   {
      this.alias = alias;
   }

   public URL getUrl()
   {
      return url;
   }

   public void setUrl(URL url)
   {
      this.url = url;
   }

   public boolean isSecure()
   {
      return secure;
   }

   public void setSecure(boolean secure)
   {
      this.secure = secure;
   }

   public String getUsername()
   {
      return username;
   }

   public void setUsername(String username)
   {
      this.username = username;
   }

   public String getPassword()
   {
      return password;
   }

   public void setPassword(String password)
   {
      this.password = password;
   }

   public byte[] getCertificate()
   {
      return certificate;
   }

   public void setCertificate(byte[] certificate)
   {
      this.certificate = certificate;
   }

   /**
    * True for a server reached over the network; false for a local (file) location.
    */
   public boolean isRemote()
   {
      return url != null && !"file".equals(url.getProtocol());
   }

   /**
    * Both username and password must be non-empty; either one alone does not count.
    */
   public boolean hasCredentials()
   {
      return !StringCheck.isStringEmpty(getPassword()) && !StringCheck.isStringEmpty(getUsername());
   }

   /**
    * An exact, case-sensitive match, and false whenever hasCredentials is false, even if the
    * stored username equals the argument.
    */
   public boolean matchesUsername(String username)
   {
      return hasCredentials() && getUsername().equals(username);
   }

   public String getProxyHost()
   {
      return proxyHost;
   }

   public int getProxyPort()
   {
      return proxyPort;
   }

   public void setProxy(String proxyHost, int proxyPort)
   {
      this.proxyHost = proxyHost;
      this.proxyPort = proxyPort;
   }

   public void setProxyType(ProxyConnectionType proxyType)
   {
      this.proxyType = proxyType;
   }

   public ProxyConnectionType getProxyType()
   {
      return proxyType;
   }

   public boolean isManualProxy()
   {
      return proxyType == ProxyConnectionType.MANUAL;
   }

   public boolean isAutomaticProxy()
   {
      return proxyType == ProxyConnectionType.AUTOMATIC;
   }

   public boolean isUnknownProxy()
   {
      return proxyType == ProxyConnectionType.UNKNOWN;
   }

   public static URL parseUrl(String urlString) throws MalformedURLException
   {
      return new URL(normalizeUrlString(urlString));
   }

   private static String normalizeUrlString(String urlString) throws MalformedURLException
   {
      // Lowercasing applies to the whole string, including any path or query.
      urlString = urlString.trim().toLowerCase();
      if (urlString.equals(""))
         throw new MalformedURLException("EmptyString is not a valid URL.");
      urlString = addSchemeIfMissing(urlString.trim().toLowerCase());
      return stripDefaultPort(urlString);
   }

   /**
    * Input containing :// is returned unchanged. Otherwise only a bare 443 after a single colon
    * selects https; every other shape, such as host:80/path, gets http.
    */
   private static String addSchemeIfMissing(String urlString)
   {
      if (urlString.indexOf("://") != -1)
         return urlString;

      String[] urlParts = urlString.split(":");
      if (urlParts.length != 2)
         return "http://" + urlString;
      if (urlParts[1].equals("80"))
         return "http://" + urlString;
      if (urlParts[1].equals("443"))
         return "https://" + urlString;
      return "http://" + urlString;
   }

   private static String stripDefaultPort(String urlString)
   {
      if (urlString.startsWith("http://") && urlString.endsWith(":80"))
         return urlString.substring(0, urlString.length() - 3);
      else if (urlString.startsWith("https://") && urlString.endsWith(":443"))
         return urlString.substring(0, urlString.length() - 4);
      return urlString;
   }

   /**
    * With an empty display name the URL text stands in. Otherwise the name is returned, followed
    * by the URL in parentheses when showUrl is set; toString leaves the URL out and getDescription
    * adds it.
    */
   private String describe(boolean showUrl)
   {
      String displayedName = getDisplayName();
      if (StringCheck.isStringEmpty(displayedName))
      {
         return getUrl().toExternalForm();
      }
      else
      {
         if (showUrl)
         {
            return displayedName + " (" + getUrl().toExternalForm() + ")";

         }
         return displayedName;
      }
   }

   public String getDescription()
   {
      return describe(true);
   }

   @Override
   public String toString()
   {
      return describe(false);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (!(obj instanceof ServerLocation))
         return false;
      return urlsMatch(url, ((ServerLocation) obj).url);
   }

   public static boolean urlsMatch(URL u1, URL u2)
   {
      if (u1 == null && u2 == null)
         return true;
      else if (u1 == null ^ u2 == null) // == is negation of ^
         return false;

      int port1, port2;
      port1 = u1.getPort();
      if (port1 == -1)
         port1 = u1.getDefaultPort();
      port2 = u2.getPort();
      if (port2 == -1)
         port2 = u2.getDefaultPort();

      return (u1.getProtocol().equalsIgnoreCase(u2.getProtocol()) && u1.getHost().equalsIgnoreCase(u2.getHost()) && port1 == port2);
   }

   /**
    * Builds the same lowercased protocol, host and effective port that urlsMatch compares, so
    * locations that are equal hash alike; a null URL hashes to 0.
    */
   @Override
   public int hashCode()
   {
      if (url == null)
         return 0;
      int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
      return (url.getProtocol().toLowerCase(Locale.ROOT) + "://" + url.getHost().toLowerCase(Locale.ROOT) + ":" + port).hashCode();
   }

}
