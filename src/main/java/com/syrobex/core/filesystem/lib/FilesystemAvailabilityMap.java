package com.syrobex.core.filesystem.lib;

import com.syrobex.core.directory.lib.CoreConfigurationStructures.FilesystemRuntimeState;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.GenericFilesystemConfiguration;

import java.util.Optional;
import java.util.UUID;

public interface FilesystemAvailabilityMap {
	/**
	 * Throws when the filesystem has never been configured, whether at bootstrap or from an
	 * update.
	 */
	FilesystemAvailabilityInfo getLastKnownFilesystemInfo(UUID filesystem) throws FilesystemNotConfiguredException;

	public static interface FilesystemAvailabilityInfo {

		/**
		 * Gets the filesystem configuration used to get the availability info
		 *
		 * @return the GenericFilesystemConfiguration used to get the availability info
		 */
		public GenericFilesystemConfiguration getConfiguration();

		/**
		 * <p>
		 * The runtime state is absent when no state is known for the filesystem.
		 *
		 * @return the runtime state associated with the filesystem
		 */
		public Optional<FilesystemRuntimeState> getRuntimeState();

		/**
		 * Absent when there is no runtime state or the state does not carry a mounted flag.
		 */
		public Optional<Boolean> isMounted();
	}
}
