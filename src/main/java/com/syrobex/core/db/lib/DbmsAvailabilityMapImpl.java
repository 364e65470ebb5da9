/*
 * Tracks, in memory, the configuration and last reported runtime state of each DBMS, both keyed by
 * DBMS UUID. Configurations are seeded from the application's bootstraps at construction, and
 * updateReceived later replaces entries in either map. Readers hold the object's monitor only long
 * enough to fetch or copy entries, then do validation, location lookups and helper calls outside
 * it. getLastKnownDbmsInfo pairs a configuration with its state in a DbmsAvailabilityInfoImpl, and
 * isSlave builds on that lookup.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Maps.newHashMap;
import static com.google.common.collect.Sets.newHashSet;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.ConfigurationBootstrap;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.DbmsRuntimeState;
import com.syrobex.core.directory.lib.LocationsMap;
import com.syrobex.core.directory.lib.LocationsMap.LocationElement;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

class DbmsAvailabilityMapImpl implements DbmsAvailabilityMap, DbmsAvailabilityMapUpdater {

    /**
     * Pairs one DBMS configuration with the state that was known when the lookup ran; later
     * updates to the maps do not change an existing instance.
     */
    private static final class DbmsAvailabilityInfoImpl implements DbmsAvailabilityInfo {

        private final DbmsConfiguration mConfiguration;

        private final DbmsRuntimeState mState;

        private final CoreDbmsHelper mCoreDbmsHelper;

        private DbmsAvailabilityInfoImpl(DbmsConfiguration configuration, DbmsRuntimeState state, CoreDbmsHelper dbmsHelper) {
            this.mConfiguration = checkNotNull(configuration);
            this.mCoreDbmsHelper = checkNotNull(dbmsHelper);
            // State is allowed to be null because no runtime update may have arrived yet; state()
            // turns that null into an absent Optional.
            this.mState = state;
        }

        @Override
        public DbmsConfiguration getConfiguration() {
            return mConfiguration;
        }

        @Override
        public Optional<DbmsRuntimeState> state() {
            return Optional.fromNullable(mState);
        }

        @Override
        public boolean isConfiguredAvailable() {
            return mCoreDbmsHelper.isConfiguredAvailable(mConfiguration);
        }

        @Override
        public Optional<Boolean> hasFreeSpace(int freeSpaceMb) {
            final Optional<DbmsRuntimeState> state = state();
            if (!state.isPresent()) {
                return Optional.absent();
            }

            final Optional<Integer> partitionFreeSpaceMb = state.get().getDbmsPartitionSpace().getOptionalPartitionFreeSpaceMb();
            if (!partitionFreeSpaceMb.isPresent()) {
                return Optional.absent();
            }

            final boolean result = partitionFreeSpaceMb.get() >= freeSpaceMb;
            return Optional.of(result);
        }
    }

    /**
     * Guarded by this object's monitor and keyed by the UUID taken from each configuration's base
     * config; this class only overwrites entries and never removes them.
     */
    private final Map<UUID, DbmsConfiguration> mConfigs = newHashMap();

    /**
     * Guarded by this object's monitor and keyed by the application UUID of each state's base,
     * which getLastKnownDbmsInfo requires to equal the DBMS UUID.
     */
    private final Map<UUID, DbmsRuntimeState> mStates = newHashMap();

    private final LocationsMap mLocationsMap;

    private final CoreDbmsHelper mDbmsHelper;

    @Inject
    DbmsAvailabilityMapImpl(@ThisApplication Map<UUID, ConfigurationBootstrap> bootstraps, LocationsMap locationsMap, CoreDbmsHelper dbmsHelper) {
        this.mLocationsMap = checkNotNull(locationsMap);
        this.mDbmsHelper = checkNotNull(dbmsHelper);

        // A bootstrap whose DBMS UUID repeats an earlier one overwrites it. The states map starts
        // empty, so lookups made before the first update carry no state.
        for (ConfigurationBootstrap bootstrap : bootstraps.values()) {
            final DbmsConfiguration directoryDbms = bootstrap.getDbmsConfiguration();
            mConfigs.put(directoryDbms.getBaseDbmsConfig().getDbmsUuid(), directoryDbms);
        }
    }

    @Override
    public DbmsAvailabilityInfo getLastKnownDbmsInfo(UUID dbms) throws DbmsNotConfiguredException {
        final DbmsConfiguration config;
        final DbmsRuntimeState state;
        // Both reads share one lock so that they cannot straddle a concurrent updateReceived. The
        // checks and object creation then run without the monitor held.
        synchronized (this) {
            config = mConfigs.get(dbms);
            state = mStates.get(dbms);
        }

        if (config == null) {
            throw new DbmsNotConfiguredException("No configuration found for DBMS '" + dbms + "'");
        }

        // Confirms that the map key still matches the stored configuration's own id; a mismatch
        // throws IllegalStateException rather than returning a wrong pairing.
        Preconditions.checkState(dbms.equals(config.getBaseDbmsConfig().getDbmsUuid()), "The DBMS requested was '%s' but config contains the following ID '%s'",
                dbms, config.getBaseDbmsConfig().getDbms().getUuid());

        // A missing state passes this check; only a present state with a different id fails it.
        Preconditions.checkState(state == null || dbms.equals(state.getBase().getApplicationUuid()),
                "The DBMS requested was '%s' but state contains the following ID '%s'",
                dbms, state == null ? "" : state.getBase().getApplication().getUuid());

        return new DbmsAvailabilityInfoImpl(config, state, mDbmsHelper);
    }

    @Override
    public synchronized void updateReceived(Iterable<DbmsConfiguration> configurations, Iterable<DbmsRuntimeState> states) {
        // A null iterable counts as empty. When one batch holds duplicates, the later entry wins
        // because put replaces the earlier one.
        for (DbmsConfiguration configuration : (configurations == null ? Lists.<DbmsConfiguration>newArrayList() : configurations)) {
            mConfigs.put(configuration.getBaseDbmsConfig().getDbmsUuid(), configuration);
        }

        for (DbmsRuntimeState state : (states == null ? Lists.<DbmsRuntimeState>newArrayList() : states)) {
            mStates.put(state.getBase().getApplicationUuid(), state);
        }
    }

    @Override
    public synchronized Set<UUID> getConfiguredDbms() {
        // Returns a copy, so callers can iterate it without the lock and are unaffected by later
        // updates.
        return newHashSet(mConfigs.keySet());
    }

    @Override
    public Set<DbmsConfiguration> getLocalMailboxConfigurations() {
        Set<DbmsConfiguration> mailboxes = newHashSet();
        Map<UUID, DbmsConfiguration> configs;
        synchronized (this) {
            // Copies under the lock so that the loop and the LocationsMap calls do not block
            // updateReceived.
            configs = Maps.newHashMap(mConfigs);
        }
        LocationElement localLocation = mLocationsMap.getLocalLocation();
        for (Entry<UUID, DbmsConfiguration> config : configs.entrySet()) {
            UUID location = config.getValue().getBaseDbmsConfig().getLocationUuid();
            // A DBMS counts as local when the local location element knows its location UUID as a
            // host or a node.
            boolean isLocal = localLocation.knowsHostOrNode(location);
            boolean isMailbox = config.getValue().getBaseDbmsConfig().getIsMailbox();
            if (isLocal && isMailbox) {
                mailboxes.add(config.getValue());
            }
        }
        return mailboxes;
    }

    @Override
    public Set<UUID> getLocalDbms() {
        // Uses the same locality test as the mailbox query, but ignores the mailbox flag and
        // returns keys rather than configurations.
        Set<UUID> mailboxes = newHashSet();
        Map<UUID, DbmsConfiguration> configs;
        synchronized (this) {
            configs = Maps.newHashMap(mConfigs);
        }
        LocationElement localLocation = mLocationsMap.getLocalLocation();
        for (Entry<UUID, DbmsConfiguration> config : configs.entrySet()) {
            UUID location = config.getValue().getBaseDbmsConfig().getLocationUuid();
            boolean isLocal = localLocation.knowsHostOrNode(location);
            if (isLocal) {
                mailboxes.add(config.getKey());
            }
        }
        return mailboxes;
    }

    @Override
    public Optional<Boolean> isSlave(UUID dbms) {
        DbmsAvailabilityInfo info;
        try {
            // Only the configuration feeds the slave decision. An unconfigured DBMS yields absent
            // instead of propagating the exception.
            info = getLastKnownDbmsInfo(dbms);
            if (info == null) {
                return Optional.absent();
            }
            return Optional.of(mDbmsHelper.isSlave(info.getConfiguration()));
        } catch (DbmsNotConfiguredException e) {
            return Optional.absent();
        }
    }
}
