/*
 * Checks whether a VRS server answers at a host and port by opening a direct client connection
 * with no proxy and the configured timeout, then closing it again. The result is true only when
 * connect returns without throwing. Every exception is caught, logged as a trace and turned into
 * false. A small factory supplies a DirectVrsProxyClient and an empty session list, so the
 * connection serves only as a reachability test.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.ProxyConnectionParameters;
import com.syrobex.lib.waveletclient.ProxyType;
import com.syrobex.volumerendering.lib.client.ClientConnection;
import com.syrobex.volumerendering.lib.client.ClientConnection.ClientConnectionFactory;
import com.syrobex.volumerendering.lib.client.DirectVrsProxyClient;
import com.syrobex.volumerendering.lib.client.ProxyConnectionListener;
import com.syrobex.volumerendering.lib.client.VrsProxyClient;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jboss.netty.channel.Channel;

public class VrsPingVerifier implements HostPingVerifier
{
  private final int timeoutMillis;
  
  public VrsPingVerifier(final int timeoutMillis) {
    super();
    this.timeoutMillis = timeoutMillis;
  }
  
  @Override
  public boolean isValid(final String hostname, final int port, final boolean serverSSL) {
    // Uses NO_PROXY; the destination host, port and timeout are set on the parameters right after
    // construction.
    final ProxyConnectionParameters pingParameters = new ProxyConnectionParameters("VrsPingConnectionVerifier", serverSSL, "", 0, 0, ProxyType.NO_PROXY, "VrsPingConnectionVerifier", "pingSession");
    pingParameters.setDestinationHost(hostname);
    pingParameters.setDestinationPort(port);
    pingParameters.setTimeout(this.timeoutMillis);
    boolean isServerPinged = false;
    try {
      final ClientConnection connection = new ClientConnection(pingParameters, VrsProxyClient.NULL_LISTENER, this.createConnectionFactory());
      final UUID id = connection.connect();
      // The flag is set before close, so an exception thrown by close still returns true, even
      // though the failure trace is logged.
      isServerPinged = true;
      connection.close();
      DebugManager.getDefault().printTrace("VRS ping direct to host " + hostname + ", port " + port + " succeeded, connectionId: " + id);
    }
    catch (Exception e) {
      DebugManager.getDefault().printTrace("VRS ping direct to host " + hostname + ", port " + port + " failed with exception: " + e.toString());
    }
    return isServerPinged;
  }
  
  private ClientConnectionFactory createConnectionFactory() {
    return new ClientConnectionFactory() {
      @Override
      public List createSessions(final Channel channel, final UUID uuid) {
        // No sessions are created on the channel.
        return Collections.EMPTY_LIST;
      }
      
      public VrsProxyClient createVrsProxyClient(final ProxyConnectionParameters proxyConnectionParameters, final ProxyConnectionListener proxyConnectionListener) {
        return new DirectVrsProxyClient(proxyConnectionParameters, proxyConnectionListener);
      }
    };
  }
}
