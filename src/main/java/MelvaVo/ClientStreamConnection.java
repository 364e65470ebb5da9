/*
 * Rendering service whose connection factory is one stream session factory, created once when the
 * class loads and shared by every instance. Cancelling a series load does nothing here.
 */
package MelvaVo;

import com.syrobex.lib.waveletclient.ProxyConnectionParameters;
import com.syrobex.volumerendering.lib.client.ClientConnection;
import com.syrobex.volumerendering.lib.client.ClientStreamSessionFactory;
import com.syrobex.volumerendering.lib.client.ProxyConnectionListener;
import com.syrobex.volumerendering.lib.client.ServiceChooser;

public class ClientStreamConnection extends FoviaVolumeRenderingService
{
   /**
    * Set in the static block below, so all instances hand out this same object.
    */
   private static final ClientConnection.ClientConnectionFactory streamFactory;

   public ClientStreamConnection(final ProxyConnectionParameters proxyParams, final ProxyConnectionListener listener, final ServiceChooser.SessionIdProvider idProvider) {
        super(proxyParams, listener, idProvider);
    }

    /**
     * The series UID is ignored and no load is stopped.
     */
    @Override
    public void cancelLoad(final String seriesInstanceUid) {
    }

    @Override
    public ClientConnection.ClientConnectionFactory createConnectionFactory() {
        // Returns the shared factory rather than a new one per call.
        return streamFactory;
    }

    static {
        streamFactory = new ClientStreamSessionFactory();
    }
}
