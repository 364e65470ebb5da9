/*
 * Reads parsed filesystem tool replies: it pulls out a single status, parses the OS filesystem ID
 * as a UUID and converts statuses into BaseFilesystemConfiguration records located on the local
 * host. getAtlasInstanceFilesystems chains these steps and keeps only status entries whose extras
 * carry this instance's Atlas ID and that pass the caller's filter.
 */
package com.syrobex.core.filesystem.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.LocalDirectoryHost;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.AtlasBootstrap;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseFilesystemConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolResponse;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolStatus;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class FilesystemToolUtilitiesImpl implements FilesystemToolUtilities
{
    private final AtlasBootstrap mAtlasBootstrap;
    private final UUID mThisHost;

    @Inject
    public FilesystemToolUtilitiesImpl(@ThisApplication AtlasBootstrap atlasBootstrap, @LocalDirectoryHost UUID thisHost)
    {
        mAtlasBootstrap = checkNotNull(atlasBootstrap);
        mThisHost = checkNotNull(thisHost);
    }

    @Override
    public FSToolStatus getSingleStatus(FSToolResponse fsResponse)
    {
        // A reply may fill the init list or the status list but not both; a reply with both throws
        // IllegalStateException.
        checkState(fsResponse.getInitCount() == 0 || fsResponse.getStatusCount() == 0,
                "Expected either an init response or a status response, not both: %s", fsResponse);

        List<FSToolStatus> statusList = ImmutableList.<FSToolStatus>builder()
                .addAll(fsResponse.getInitList())
                .addAll(fsResponse.getStatusList())
                .build();
        // Example: one init entry and no status entries passes, while two status entries, or none
        // at all, fail with IllegalStateException.
        checkState(statusList.size() == 1, "Expected to get only one filesystem but got %s", statusList);
        return statusList.get(0);
    }

    private Optional<UUID> convertOptionalOsFilesystemId(FSToolStatus fsStatus) throws FilesystemException
    {
        // With no optional UUID present, the ID is absent and no parsing is tried; otherwise a
        // malformed value still throws from getOsFilesystemId.
        if (!fsStatus.getFilesystem().getOptionalUuid().isPresent())
        {
            return Optional.absent();
        }

        return Optional.of(getOsFilesystemId(fsStatus));
    }

    @Override
    public UUID getOsFilesystemId(FSToolStatus fsStatus) throws FilesystemException
    {
        try
        {
            // UUID.fromString rejects malformed text with IllegalArgumentException, which is
            // rethrown as FilesystemException; for example, "abc" fails.
            return UUID.fromString(fsStatus.getFilesystem().getUuid());
        }
        catch (IllegalArgumentException exception)
        {
            throw new FilesystemException(
                    "Error converting filesystem OS ID into an UUID: " + exception.toString(), exception);
        }
    }

    @Override
    public BaseFilesystemConfiguration convertToBaseConfig(FSToolStatus fsStatus)
    {
        Optional<UUID> optionalOsFilesystemId = Optional.absent();
        try
        {
            optionalOsFilesystemId = convertOptionalOsFilesystemId(fsStatus);
        }
        catch (FilesystemException exception)
        {
            // An OS filesystem ID that is not a valid UUID is treated as absent
        }

        // The filesystem ID comes from the status extras, not from the OS UUID, and the location
        // is always the injected local host ID.
        return BaseFilesystemConfiguration.newBuilder()
                .setFilesystem(fsStatus.getExtras().getAtlasFilesystemIdUuid())
                .setMountPoint(fsStatus.getMountpoint())
                .setLocation(mThisHost)
                .setOptionalOsFilesystemId(optionalOsFilesystemId)
                .build();
    }

    @Override
    public List<BaseFilesystemConfiguration> getAtlasInstanceFilesystems(FSToolResponse fsStatusResponse,
            Predicate<FSToolStatus> filesystemFilter)
    {
        // Only the status list is read, so init entries are ignored; entries without extras are
        // dropped before their Atlas ID is compared, and the caller's predicate runs last on the
        // remaining entries.
        return fsStatusResponse
            .getStatusList()
            .stream()
            .filter(fsStatus -> fsStatus.hasExtras())
            .filter(fsStatus -> mAtlasBootstrap.getAtlasIdUuid().equals(fsStatus.getExtras().getAtlasIdUuid()))
            .filter(filesystemFilter)
            .map(fsStatus -> convertToBaseConfig(fsStatus))
            .collect(Collectors.toList());
    }
}
