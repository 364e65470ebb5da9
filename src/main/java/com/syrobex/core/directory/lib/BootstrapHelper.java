package com.syrobex.core.directory.lib;

import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.AtlasBootstrap;

import java.util.UUID;

/**
 * Bootstrap lookups; callers check existence with the boolean methods before loading.
 */
public interface BootstrapHelper {

	/**
	 * Load the atlas bootstrap
	 */
	public AtlasBootstrap loadAtlasBootstrap(final ResourceBundleBuilder resourceBundleBuilder, final String atlasName);

	/**
	 * @return host uuid of the current host that contains the hostName
	 */
	public UUID getLocalHostId(final AtlasBootstrap atlasBootstrap, final String hostName);

	/**
	 * @return true if bootstrap directory exists; false otherwise
	 */
	public boolean bootstrapDirectoryExists(final String bootstrapDirPath);

	/**
	 * @return true if atlas bootstrap exists; false otherwise
	 */
	public boolean atlasBootstrapExists(final String atlasName);

	/**
	 * @return true if atlas is configured locally; false otherwise
	 */
	public boolean isAtlasLocallyConfigured(final AtlasBootstrap atlasBootstrap, final String hostName);
}
