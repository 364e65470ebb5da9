package MelvaVo;

import StringUtilities.StringCheck;
import StringUtilities.StringTrim;

import java.net.InetAddress;

/**
 * Manages the identity of the client running the application.
 *
 * This class caches the local address resolver used to determine what
 * identity the client is going to use for network operations.
 */
public class ClientIdentity
{
  private static LocalAddressResolver identityCache;

  /**
   * Creates the resolver only once; synchronized so that concurrent first callers never build two
   * of them.
   */
  public static synchronized void ensureInitialized()
  {
    if (identityCache == null)
    {
      identityCache = new LocalAddressResolver();
    }
  }

   /**
    * Returns an AE title to identify the client running the application.
    * @return AE title of maximum length 16 characters.
    */
  public static synchronized String getClientName()
  {
    ensureInitialized();

    String title = WorkstationConfig.getInstance().getPacsAeTitle();
    // A configured title is returned as is, without the 16-character limit applied below.
    if (!StringCheck.isStringBlank(title))
    {
      return title;
    }

    //if no AE title is defined, then use the network address + application name.
    //fall back to a fixed default when no address could be resolved.
    InetAddress address = identityCache.getLocalAddress();
    String base = (address == null) ? "MelvaVo" : address.getHostAddress();
    return StringTrim.truncate(base + "-IV", 16);
  }

}
