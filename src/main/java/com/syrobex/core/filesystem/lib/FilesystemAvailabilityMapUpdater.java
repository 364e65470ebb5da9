/*
 * Write side of the filesystem availability map: one call that stores received configurations and
 * runtime states.
 */
package com.syrobex.core.filesystem.lib;

import com.syrobex.core.directory.lib.CoreConfigurationStructures.FilesystemRuntimeState;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.GenericFilesystemConfiguration;

public interface FilesystemAvailabilityMapUpdater {
	void updateReceived(Iterable<GenericFilesystemConfiguration> configurations, Iterable<FilesystemRuntimeState> states);
}
