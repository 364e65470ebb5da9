package MelvaVo;

/**
 * The connection details of a logged-in session, as DisplayModelFactory copies them into ServerConnectionSettings.
 */
public interface ItemAccessor
{
   public java.net.URL getBaseUrl();

   public String getUsername();

   public String getSessionId();

   public String getMacAddress();

   public String getClientVersion();
}
