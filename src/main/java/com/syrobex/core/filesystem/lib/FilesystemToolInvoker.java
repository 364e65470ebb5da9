/*
 * Runs a prepared command line and returns either the single parsed status, the whole parsed
 * response or nothing, depending on the method called.
 */
package com.syrobex.core.filesystem.lib;

import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolResponse;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolStatus;

public interface FilesystemToolInvoker
{
    FSToolStatus invoke(String... command) throws FilesystemException;

    FSToolResponse invokeWithFullResponse(String... command) throws FilesystemException;

    void invokeWithNoResponse(String... command) throws FilesystemException;
}
