/*
 * Classifies DBMS configuration records by replication role, creation status and location, and
 * searches iterables of those records. isMasterOrStandalone is the base role test: isSlave negates
 * it, and isSlaveOf, slaveHasStatus, slaveRequiresRegeneration and the standalone searches all
 * build on it, so changing any of its fallbacks changes every role-based answer. The class holds
 * no state, so calls may come in any order. The lookups report no match in different ways: null
 * for single results, an empty list for lists, Optional.absent for findAnyDbms, and null from
 * findStandaloneDbmses when the location is null.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.PgVersion;
import com.syrobex.core.db.lib.DbStructures.BaseDbmsConfiguration;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;
import com.syrobex.core.db.lib.DbStructures.DbmsCreationStatus;
import com.syrobex.core.db.lib.DbStructures.DbmsReplicationInfo;
import com.syrobex.core.db.lib.DbStructures.ReplicationStatus;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NodeConfiguration;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class CoreDbmsHelperImpl implements CoreDbmsHelper {

    @Inject
    public CoreDbmsHelperImpl() {
    }

    @Override
    public boolean isMasterOrStandalone(final DbmsConfiguration dbms) {
        // A record is master or standalone unless it has replication info, is not flagged master,
        // and names a non-empty slave-of UUID. For example, replication info with isMaster false
        // and a slave-of UUID of "" still returns true at the empty-string check.
        if (!dbms.hasReplicationInfo()) {
            return true;
        }
        final DbmsReplicationInfo info = dbms.getReplicationInfo();
        // An explicit master flag wins even when a slave-of entry is also set.
        if (info.hasIsMaster() && info.getIsMaster()) {
            return true;
        }
        if (!info.hasSlaveOf()) {
            return true;
        }
        if (!info.getSlaveOf().hasUuid()) {
            return true;
        }
        if (Strings.isNullOrEmpty(info.getSlaveOf().getUuid())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSlave(final DbmsConfiguration dbms) {
        return !isMasterOrStandalone(dbms);
    }

    @Override
    public boolean isSlaveOf(final DbmsConfiguration dbms, final UUID master) {
        // The short-circuit matters: replication info is read only after isSlave has confirmed
        // that it exists and names a master.
        return isSlave(dbms) && dbms.getReplicationInfo().getSlaveOfUuid().equals(master);
    }

    @Override
    public boolean isCreated(final DbmsConfiguration dbms) {
        // A record with no creation status set is treated as created.
        if (!dbms.hasDbmsCreationStatus()) {
            return true;
        }
        // Only these four outcomes count as created; requested, failed, retired or unmanaged
        // states do not.
        return EnumSet.of(
                DbmsCreationStatus.AutoCreationSuccessful,
                DbmsCreationStatus.AutoCreationSkipped,
                DbmsCreationStatus.ManuallyCreated,
                DbmsCreationStatus.UpgradeCompleted
        ).contains(dbms.getDbmsCreationStatus());
    }

    @Override
    public boolean isConfiguredAvailable(final DbmsConfiguration dbms) {
        // Both conditions must hold: the record must not be disabled, and isCreated must accept
        // it.
        return !dbms.getBaseDbmsConfig().getIsDisabled() && isCreated(dbms);
    }

    @Override
    public boolean hasMailbox(final DbmsConfiguration dbms) {
        // An unset mailbox flag means no mailbox, whatever the flag's default value would be.
        if (!dbms.getBaseDbmsConfig().hasIsMailbox()) {
            return false;
        }
        return dbms.getBaseDbmsConfig().getIsMailbox();
    }

    @Override
    public boolean slaveRequiresConfig(final DbmsConfiguration dbms) {
        // slaveHasStatus returns false for masters and standalones, so this method and the next
        // two only ever flag slaves.
        return slaveHasStatus(dbms, EnumSet.of(ReplicationStatus.RsyncCompleted));
    }

    @Override
    public boolean slaveRequiresPromotion(final DbmsConfiguration dbms) {
        return slaveHasStatus(dbms, EnumSet.of(ReplicationStatus.PromotionToMasterRequested));
    }

    @Override
    public boolean slaveRequiresSynch(final DbmsConfiguration dbms) {
        return slaveHasStatus(dbms, EnumSet.of(ReplicationStatus.RequiresRsync));
    }

    @Override
    public boolean requiresPgUpgrade(final DbmsConfiguration dbms, final PgVersion runningPgVersion) {
        // The configured version string is parsed and compared with the running one. The result is
        // true only when the target is strictly newer, so equal versions need no upgrade.
        final PgVersion targetPgVersion = PgVersion.of(dbms.getDataSource().getDbmsVersion());
        return targetPgVersion.compareTo(runningPgVersion) > 0;
    }

    @Override
    public boolean slaveRequiresRegeneration(final DbmsConfiguration dbms) {
        return dbms.hasReplicationInfo()
                && isSlave(dbms)
                && ReplicationStatus.SlaveRegenerationRequired.equals(dbms.getReplicationInfo().getStatus());
    }

    @Override
    public DbmsConfiguration findStandaloneDbms(final String name, final UUID location, final Iterable<DbmsConfiguration> dbmses) {
        // A null location and a location with no matching record both end in a null result.
        final List<DbmsConfiguration> standaloneDbmses = findStandaloneDbmses(name, location, dbmses);
        // no location means there is nothing to search
        if (standaloneDbmses == null) {
            return null;
        }
        return standaloneDbmses.stream().findFirst().orElse(null);
    }

    @Override
    public List<DbmsConfiguration> findStandaloneDbmses(String name, UUID location, Iterable<DbmsConfiguration> dbmses) {
        if (location == null) {
            return null;
        }
        // A record matches when its name, its master-or-standalone role and its location all
        // match. The list keeps the iteration order of dbmses.
        return StreamSupport.stream(dbmses.spliterator(), false)
                .filter(dbms -> dbms.getBaseDbmsConfig().getAbstractName().equals(name)
                        && isMasterOrStandalone(dbms)
                        && dbms.getBaseDbmsConfig().getLocationUuid().equals(location))
                .collect(Collectors.toList());
    }

    @Override
    public DbmsConfiguration findSlaveDbms(final UUID master, final UUID location, final Iterable<DbmsConfiguration> dbmses) {
        // Returns the first slave of master at location in iteration order, or null when there is
        // none.
        for (final DbmsConfiguration dbms : dbmses) {
            final BaseDbmsConfiguration baseDbmsConfig = dbms.getBaseDbmsConfig();
            if (isSlaveOf(dbms, master)
                    && baseDbmsConfig.getLocationUuid().equals(location)) {
                return dbms;
            }
        }
        return null;
    }

    @Override
    public Optional<DbmsConfiguration> findAnyDbms(final String name, final UUID location, final Iterable<DbmsConfiguration> dbmses) {
        // Unlike findStandaloneDbmses, this ignores replication role, so a slave with the same
        // name and location can be returned.
        if (location == null) {
            return Optional.absent();
        }
        for (final DbmsConfiguration dbms : dbmses) {
            final BaseDbmsConfiguration baseDbmsConfig = dbms.getBaseDbmsConfig();
            if (baseDbmsConfig.getAbstractName().equals(name)
                    && baseDbmsConfig.getLocationUuid().equals(location)) {
                return Optional.of(dbms);
            }
        }
        return Optional.absent();
    }

    private boolean slaveHasStatus(final DbmsConfiguration dbms, final EnumSet<ReplicationStatus> states) {
        if (!isSlave(dbms)) {
            return false;
        }
        // Only reached for slaves, whose replication info is known to exist.
        return states.contains(dbms.getReplicationInfo().getStatus());
    }

    @Override
    public List<DbmsConfiguration> findDbmsesOnLocations(final UUID host, final Iterable<NodeConfiguration> nodes,
            final Iterable<DbmsConfiguration> dbmses) {
        // The location set is each node's UUID plus host. A record matches if its location is any
        // of these. Each record is added at most once, in dbmses order.
        final List<DbmsConfiguration> result = Lists.newArrayList();
        final List<UUID> locations = getNodeIds(nodes);
        locations.add(host);
        for (final DbmsConfiguration dbms : dbmses) {
            final BaseDbmsConfiguration baseDbmsConfig = dbms.getBaseDbmsConfig();
            if (locations.contains(baseDbmsConfig.getLocationUuid())) {
                result.add(dbms);
            }
        }
        return result;
    }

    @Override
    public List<DbmsConfiguration> findDbmsesOnLocation(final UUID location, final Iterable<DbmsConfiguration> dbmses) {
        final List<DbmsConfiguration> result = Lists.newArrayList();
        for (final DbmsConfiguration dbms : dbmses) {
            final BaseDbmsConfiguration baseDbmsConfig = dbms.getBaseDbmsConfig();
            // location is dereferenced directly, so it must not be null.
            if (location.equals(baseDbmsConfig.getLocationUuid())) {
                result.add(dbms);
            }
        }
        return result;
    }

    private List<UUID> getNodeIds(final Iterable<NodeConfiguration> nodes) {
        final List<UUID> result = Lists.newArrayList();
        for (final NodeConfiguration node : nodes) {
            result.add(node.getNodeUuid());
        }
        return result;
    }

    @Override
    public List<UUID> getDbmsIds(Iterable<DbmsConfiguration> dbmses) {
        final List<UUID> result = Lists.newArrayList();
        for (final DbmsConfiguration dbms : dbmses) {
            // Returns one UUID per record, in order; duplicates are kept.
            result.add(dbms.getBaseDbmsConfig().getDbmsUuid());
        }
        return result;
    }

    @Override
    public DbmsConfiguration findDbms(final UUID dbmsId, final Iterable<DbmsConfiguration> dbmses) {
        for (final DbmsConfiguration dbms : dbmses) {
            if (dbms.getBaseDbmsConfig().getDbmsUuid().equals(dbmsId)) {
                return dbms;
            }
        }
        return null;
    }

    @Override
    public boolean hasUpgradeRequired(final DbmsConfiguration dbmsConfig) {
        return DbmsCreationStatus.UpgradeRequired.equals(dbmsConfig.getDbmsCreationStatus());
    }

    @Override
    public boolean hasUpgradeFailed(final DbmsConfiguration dbmsConfig) {
        return DbmsCreationStatus.UpgradeFailed.equals(dbmsConfig.getDbmsCreationStatus());
    }

    @Override
    public boolean hasBeenRetired(final DbmsConfiguration dbmsConfig) {
        // RetirementRequested and Deleteable count as retired along with Retired and Deleted.
        return EnumSet.of(DbmsCreationStatus.Retired, DbmsCreationStatus.RetirementRequested, DbmsCreationStatus.Deleteable,
                DbmsCreationStatus.Deleted).contains(dbmsConfig.getDbmsCreationStatus());
    }

    @Override
    public boolean isManaged(final DbmsConfiguration dbmsConfig) {
        // Any status other than Unmanaged counts as managed, including failed or requested states.
        return DbmsCreationStatus.Unmanaged != dbmsConfig.getDbmsCreationStatus();
    }

    @Override
    public boolean isAutoCreationRequested(final DbmsConfiguration dbmsConfig) {
        return DbmsCreationStatus.AutoCreationRequested.equals(dbmsConfig.getDbmsCreationStatus());
    }

}
