/*
 * Reports which DBMS instances are configured or local, whether one is a slave, and its last known
 * availability, whose info gives optional runtime state, configuration, configured availability
 * and a megabyte free-space check; unconfigured ids throw DbmsNotConfiguredException.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Optional;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.DbmsRuntimeState;

import java.util.Set;
import java.util.UUID;

public interface DbmsAvailabilityMap {

    Set<UUID> getConfiguredDbms();

    DbmsAvailabilityInfo getLastKnownDbmsInfo(final UUID dbmsGuid) throws DbmsNotConfiguredException;

    Set<DbmsConfiguration> getLocalMailboxConfigurations();

    Set<UUID> getLocalDbms();

    Optional<Boolean> isSlave(UUID dbmsGuid);

    interface DbmsAvailabilityInfo {

        Optional<DbmsRuntimeState> state();

        boolean isConfiguredAvailable();

        DbmsConfiguration getConfiguration();

        Optional<Boolean> hasFreeSpace(int minimumFreeSpaceMegabytes);

    }
}
