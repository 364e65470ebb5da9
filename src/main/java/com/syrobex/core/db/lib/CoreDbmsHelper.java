/*
 * Contract for inspecting DbmsConfiguration records. It has predicates on a single configuration's
 * role and state, and lookups that filter caller-supplied iterables of configurations by name,
 * location or DBMS UUID.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Optional;
import com.syrobex.common.utilities.lib.PgVersion;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NodeConfiguration;

import java.util.List;
import java.util.UUID;

public interface CoreDbmsHelper {

    boolean isMasterOrStandalone(DbmsConfiguration dbms);

    boolean isSlave(DbmsConfiguration dbms);

    boolean isSlaveOf(DbmsConfiguration dbms, UUID aDbmsUuid);

    boolean isConfiguredAvailable(DbmsConfiguration dbms);

    boolean isCreated(DbmsConfiguration dbms);

    boolean hasMailbox(DbmsConfiguration dbms);

    public boolean slaveRequiresConfig(DbmsConfiguration dbms);

    public boolean slaveRequiresPromotion(DbmsConfiguration dbms);

    public boolean slaveRequiresSynch(DbmsConfiguration dbms);

    /**
     * Single-result form of findStandaloneDbmses below, with the same name, location and iterable
     * arguments.
     */
    DbmsConfiguration findStandaloneDbms(String dbmsName, UUID expectedLocationUuid, Iterable<DbmsConfiguration> dbmsIterable);

    List<DbmsConfiguration> findStandaloneDbmses(String dbmsName, UUID expectedLocationUuid, Iterable<DbmsConfiguration> dbmsIterable);

    DbmsConfiguration findSlaveDbms(UUID masterDbmsUuid, UUID expectedLocationUuid, Iterable<DbmsConfiguration> dbmsIterable);

    /**
     * Returns a Guava Optional, so a missing match is signalled without null.
     */
    Optional<DbmsConfiguration> findAnyDbms(String dbmsName, UUID expectedLocationUuid, Iterable<DbmsConfiguration> dbms);

    /**
     * Unlike findDbmsesOnLocation, this takes a node UUID together with node configurations
     * instead of a single location UUID.
     */
    List<DbmsConfiguration> findDbmsesOnLocations(UUID nodeUuid, Iterable<NodeConfiguration> locations, Iterable<DbmsConfiguration> dbmsIterable);

    List<DbmsConfiguration> findDbmsesOnLocation(UUID expectedLocationUuid, Iterable<DbmsConfiguration> dbmsIterable);

    List<UUID> getDbmsIds(Iterable<DbmsConfiguration> dbmsCollection);

    DbmsConfiguration findDbms(UUID aDbmsUuid, Iterable<DbmsConfiguration> dbmsIterable);

    /**
     * The running PgVersion is passed in by the caller, and the stored configuration is checked
     * against it.
     */
    boolean requiresPgUpgrade(DbmsConfiguration dbmsConfig, PgVersion actualPgVersion);

    boolean slaveRequiresRegeneration(DbmsConfiguration dbms);

    boolean hasUpgradeRequired(DbmsConfiguration dbms);

    boolean hasUpgradeFailed(DbmsConfiguration dbms);

    boolean hasBeenRetired(DbmsConfiguration dbms);

    boolean isManaged(DbmsConfiguration dbms);

    /**
     * Checks whether auto-creation is requested for the given DBMS.
     *
     * @param dbms the DBMS configuration.
     * @return <code>true</code> if auto-creation is requested for the DBMS, <code>false</code> otherwise.
     */
    boolean isAutoCreationRequested(DbmsConfiguration dbms);
}
