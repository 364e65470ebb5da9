/*
 * Copies the base URL, username, session id, MAC address and client version from an ItemAccessor
 * into new ServerConnectionSettings, passing null as the third argument.
 */
package MelvaVo;

public class DisplayModelFactory
{
   public static ServerConnectionSettings createDisplayModel(ItemAccessor itemAccessor)
   {
      return new ServerConnectionSettings(
            itemAccessor.getBaseUrl(),
            itemAccessor.getUsername(),
            null,
            itemAccessor.getSessionId(),
            itemAccessor.getMacAddress(),
            itemAccessor.getClientVersion());
   }
}
