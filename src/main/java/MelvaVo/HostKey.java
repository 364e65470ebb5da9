package MelvaVo;

/**
 * Names one image host that the viewer reaches through the wavelet proxy manager: its type,
 * host name, port and whether it uses SSL.
 */
public class HostKey
{
   private final HostType hostType;
   private final String host;
   private final int port;
   private final boolean ssl;

   public HostKey(HostType hostType, String host, int port, boolean ssl)
   {
      this.hostType = hostType;
      this.host = host;
      this.port = port;
      this.ssl = ssl;
   }

   /**
    * The name the host's entry is stored under in the preferences, as "host:port".
    */
   public String hostKey() {
      // SSL and host type are not part of the key, so entries that differ only in them share one
      // name. For example, host "imgsrv" on port 104 gives "imgsrv:104".
      return host + ":" + port;
   }

   public HostType getHostType() {
      return hostType;
   }

   public String getHost() {
      return host;
   }

   public int getPort() {
      return port;
   }

   public boolean isSsl() {
      return ssl;
   }
}
