package com.syrobex.core.directory.lib;

import com.syrobex.core.directory.lib.CoreConfigurationStructures.HostConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NetworkZonesProperties;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NodeConfiguration;

/**
 * Implementors of this interface are expected to update the backing data structures of the {@link LocationsMap}.
 */
public interface LocationsMapUpdater
{
	/**
	 * Replaces a host's configuration and the full set of its nodes.
	 */
	void updateReceived(HostConfiguration updatedHost, NodeConfiguration... updatedNodes);

	/**
	 * Replaces all network zones; returns false when the update equals the last one received.
	 */
	boolean zoneUpdateReceived(NetworkZonesProperties networkZones);
}
