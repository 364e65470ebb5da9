package com.syrobex.core.filesystem.lib;

import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseFilesystemConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolStatus;

import java.util.List;
import java.util.UUID;

/**
 * <p>
 * This interface abstracts a filesystem tool, used to initialize, query the status of and mount filesystems.
 * </p>
 */

public interface FilesystemTool {

	/**
	 * Size and mount point are passed to the tool as strings; validation is left to each
	 * implementation.
	 */
	FSToolStatus init(String mountPoint, String size, String extraProperties) throws FilesystemException;

	FSToolStatus status(UUID filesystem) throws FilesystemException;

	void mount(UUID filesystem) throws FilesystemException;

	/**
	 * Returns only the filesystems the tool reports as mounted.
	 */
	List<BaseFilesystemConfiguration> getMountedFilesystemConfigs() throws FilesystemException;
}
