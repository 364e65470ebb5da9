/*
 * Backing store for roaming profiles that reaches the roaming profile service through the
 * connection settings it is given. Each call to createRoamingProfileService builds a new proxy
 * from one shared Service description plus the settings' current URL, name and description, so a
 * change to the settings applies to the next proxy. toString reports the same settings.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.lib.serialization.protocol.AbstractSerializationProtocol;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;
import com.syrobex.roamingprofiles.RoamingProfileProtocol2;
import com.syrobex.roamingprofiles.RoamingProfileServices2;

import java.util.Collections;

public class RoamingProfileServiceStore implements RoamingProfileBackingStore
{
    public static final String SERVICE_PATH = "/RoamingProfiles/Services"; //$NON-NLS-1$

    /**
     * Shared by all instances: Burlap is passed first, then a list holding Burlap and Hessian,
     * then a single-element list holding RoamingProfileProtocol2.
     */
    private static final Service SERVICE = new Service(SERVICE_PATH, BurlapSerializationProtocol1.getInstance(),
            CollectionUtilities.finalList(new AbstractSerializationProtocol[] { BurlapSerializationProtocol1.getInstance(), HessianSerializationProtocol1.getInstance() }),
            Collections.singletonList(RoamingProfileProtocol2.getInstance()));

    private final WebLinkSource connectionSettings;

    public RoamingProfileServiceStore(WebLinkSource connection)
    {
        connectionSettings = connection;
    }

    @Override
    public RoamingProfileServices2 createRoamingProfileService() throws CommunicationException, UnsupportedProtocolException, ServiceException
    {
        // The cast assumes the proxy implements RoamingProfileServices2; the declared exceptions
        // come from proxy creation and reach the caller uncaught.
        return (RoamingProfileServices2) SERVICE.createProxy(connectionSettings.getUrl(), connectionSettings.getName(), connectionSettings.getDescription());
    }

    @Override
    public boolean isServiceEnabled()
    {
        return !connectionSettings.getEnabled();
    }

    @Override
    public String toString()
    {
        // For example, URL u, name n and description d give "[u/RoamingProfiles/Services - n -
        // d]".
        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        buffer.append(connectionSettings.getUrl());
        buffer.append(SERVICE_PATH);
        buffer.append(" - "); //$NON-NLS-1$
        buffer.append(connectionSettings.getName());
        buffer.append(" - "); //$NON-NLS-1$
        buffer.append(connectionSettings.getDescription());
        buffer.append("]");

        return buffer.toString();
    }
}
