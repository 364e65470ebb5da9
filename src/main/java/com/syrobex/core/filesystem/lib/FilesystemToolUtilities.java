/*
 * Operations for reading filesystem tool replies: picking the one status out of a reply, reading a
 * status's OS filesystem ID as a UUID, and turning statuses into BaseFilesystemConfiguration
 * records, with a caller-supplied predicate to select them.
 */
package com.syrobex.core.filesystem.lib;

import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseFilesystemConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolResponse;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolStatus;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public interface FilesystemToolUtilities
{
    FSToolStatus getSingleStatus(FSToolResponse fsResponse);
    BaseFilesystemConfiguration convertToBaseConfig(FSToolStatus fsStatus);
    List<BaseFilesystemConfiguration> getAtlasInstanceFilesystems(
            FSToolResponse fsStatusResponse, Predicate<FSToolStatus> filesystemFilter) throws FilesystemException;
    UUID getOsFilesystemId(FSToolStatus fsStatus) throws FilesystemException;
}
