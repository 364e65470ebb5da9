package MelvaVo;

/**
 * The connection details of a logged-in session, as DisplayModelFactory copies them into ServerConnectionSettings,
 * and what the session locking asks of the session (ConnectionInfoAdapter).
 */
public interface ItemAccessor
{
   public java.net.URL getBaseUrl();

   public String getUsername();

   public String getSessionId();

   public String getMacAddress();

   public String getClientVersion();

   /**
    * Replaces the id that getSessionId returns from now on.
    */
   public void setSessionId(String sessionId);

   /**
    * Writes the session's pending preferences out, in the session's name, and whether its roaming
    * profiles are saved from now on (not while the session is locked: it has no server session).
    */
   public void setPreferencesPersistent(boolean persistent);

   /** The session's timeout in seconds, as the server gave it at login. */
   public int getTimeout();

   public boolean isExternal();

   public String getDescription();

   /**
    * Closes only the session's views; clearMessages closes the session itself.
    */
   public void closeAllViews();

   /** Closes the session. */
   public void clearMessages();
}
