/*
 * Resolves connection properties for a DBMS by UUID. The directory DBMS is answered directly from
 * the bootstrap configuration. Any other DBMS uses its last known configuration from the
 * availability map, with the server name filled in from, or checked against, the host of its
 * configured location. Its port comes from the configuration when positive, otherwise from the
 * runtime state. A host mismatch fails with IllegalArgumentException, and a missing port throws
 * DbmsPortUnavailableException.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures;
import com.syrobex.core.directory.lib.CoreConfigurationStructures;
import com.syrobex.core.directory.lib.LocationsMap;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.lang.annotation.Annotation;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

/**
 * Default, simple implementation of {@link DbmsPropertiesProvider} which returns enough information to connect
 * to a dbms.
 * @see DbStructures.DataSourceProperties
 */
public class SimpleDbmsPropertiesProvider implements DbmsPropertiesProvider
{
    private final DbmsAvailabilityMap mAvailabilityMap;
    private final LocationsMap mLocationsMap;
    /**
     * Read once at construction. Its UUID is the one that getDataSourceProperties answers without
     * consulting the availability map.
     */
    private final DbStructures.DbmsConfiguration mDirectoryDbms;
    private final DatabaseScriptUtilities mDatabaseUtil;
    private final EventRecorder mEventRecorder;

    @Inject
    SimpleDbmsPropertiesProvider(DbmsAvailabilityMap availabilityMap,
                                 LocationsMap locationsMap,
                                 @ThisApplication BootstrapConfigurationStructures.ConfigurationBootstrap bootstrap,
                                 DatabaseScriptUtilities databaseUtil,
                                 EventRecorderFactory recorderFactory)
    {
        mAvailabilityMap = Preconditions.checkNotNull(availabilityMap);
        mLocationsMap = Preconditions.checkNotNull(locationsMap);
        mDirectoryDbms = bootstrap.getDbmsConfiguration();
        mDatabaseUtil = Preconditions.checkNotNull(databaseUtil);
        mEventRecorder = recorderFactory.newEventRecorder(getClass());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DbStructures.DataSourceProperties getDataSourceProperties(UUID dbmsUuid,
                                                        Class<? extends Annotation> annotation,
                                                        Class<? extends Database> apis)
        throws DbmsNotConfiguredException, DbmsPortUnavailableException
    {
        // The directory dbms is taken from the bootstrap configuration.
        if (dbmsUuid.equals(mDirectoryDbms.getBaseDbmsConfig().getDbmsUuid())) {
            // Returned as configured, skipping the location check and the port lookup.
            return mDirectoryDbms.getDataSource();
        }
        DbmsAvailabilityMap.DbmsAvailabilityInfo lastKnownInfo = mAvailabilityMap.getLastKnownDbmsInfo(dbmsUuid);
        // A last known entry with no configuration fails here with NullPointerException before any
        // port lookup.
        DbStructures.DbmsConfiguration config = Preconditions.checkNotNull(lastKnownInfo.getConfiguration());
        Optional<CoreConfigurationStructures.DbmsRuntimeState> runtimeState = lastKnownInfo.state();
        DbStructures.DataSourceProperties dataSourceProperties = getDataSourceProperties(config);

        // If a port is already configured, use it.
        if (dataSourceProperties.hasPort() && dataSourceProperties.getPort() > 0) {
            return dataSourceProperties;
        }

        // The fallback port comes only from the last known runtime state. An absent state or an
        // absent valid port leads to the exception below.
        Optional<Integer> port = mDatabaseUtil.getFirstValidPort(runtimeState);
        if (port.isPresent()) {
            // The copy keeps every other property, including any server name filled in above, and
            // overrides only the port.
            return DbStructures.DataSourceProperties.newBuilder(dataSourceProperties).setPort(port.get()).build();
        } else {
            // The message includes the data directory so the failing DBMS instance can be located.
            throw new DbmsPortUnavailableException("DBMS '"
                    + dbmsUuid
                    + "' at datadir '"
                    + config.getBaseDbmsConfig().getDirectory()
                    + "' has no port associated with it. Is it up ?");
        }
    }

    /*
     * Ensures correctness of the data source server and updates based on location if
     * there is no server name answer provided.
     */
    private DbStructures.DataSourceProperties getDataSourceProperties(DbStructures.DbmsConfiguration config)
    {
        // Three outcomes. With no location host, the properties are returned unchanged. If the
        // location host is "db1" and the data source has no server name, a copy with server name
        // "db1" is returned. If the data source names "db1.local", both names are checked for the
        // same address and the original is returned.
        DbStructures.DataSourceProperties dsp = config.getDataSource();
        String serverName = getServerNameFromLocation(config);
        if (Strings.isNullOrEmpty(serverName)) {
            // no hostname from location to check against
            return dsp;
        } else if (dsp.hasServerName() && !Strings.isNullOrEmpty(dsp.getServerName())) {
            // Check if hostName from the location is consistent
            checkServerName(config.getBaseDbmsConfig().getDbmsUuid(),
                            config.getBaseDbmsConfig().getLocationUuid(),
                            serverName,
                            dsp.getServerName(),
                            config.getBaseDbmsConfig().getDirectory());
            // Keeping the original, as it's set.
            return dsp;
        }
        // Add in the hostname from the location.
        return DbStructures.DataSourceProperties.newBuilder(dsp).setServerName(serverName).build();
    }

    /**
     * Compares the two host names by resolved address, so different spellings of the same host
     * pass. It returns normally on a match and throws IllegalArgumentException on a mismatch.
     */
    private void checkServerName(UUID dbmsUuid,
                                 UUID locationUuid,
                                 String serverNameFromLocation,
                                 String serverNameFromDataSource,
                                 String directory)
    {
        InetAddress fromLocationNetworkAddress;
        InetAddress fromDataSourceNetworkAddress;
        try {
            // getByName resolves a host name or parses a literal address. A failure on either name
            // lands in the catch below.
            fromLocationNetworkAddress = InetAddress.getByName(serverNameFromLocation);
            fromDataSourceNetworkAddress = InetAddress.getByName(serverNameFromDataSource);
        } catch (UnknownHostException e) {
            // An unresolvable name is logged but is not fatal by itself. The check that follows
            // then requires the two strings to be exactly equal, and fails with
            // IllegalArgumentException otherwise.
            mEventRecorder.error("1aa613a9-7769-4d83-8233-edd71d84c7f3",
                    e,
                    "Unable to determine address for data source for DBMS {1} in datadir {2} using host name from location {3} ({4}) and host name from data source {5}",
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dbmsUuid),
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsDir, directory),
                    mEventRecorder.newArgument(InfrastructureDomain.location, locationUuid),
                    mEventRecorder.newArgument(InfrastructureDomain.hostname, serverNameFromLocation),
                    mEventRecorder.newArgument(InfrastructureDomain.hostname, serverNameFromDataSource));
            //Falling back to string comparison, it is the only thing we now have
            Preconditions.checkArgument(serverNameFromDataSource.equals(serverNameFromLocation),
                                        "Server name from location '%s' is '%s' but data source for DBMS '%s' was configured with server name '%s'",
                                        locationUuid,
                                        serverNameFromLocation,
                                        dbmsUuid,
                                        serverNameFromDataSource);
            // string compared by configured hostname in data source and location found, no reason to bother user with exception
            return;
        }
        // InetAddress equality compares the resolved address bytes. Two different host names that
        // resolve to the same IP pass, while the same name resolving differently would not.
        Preconditions.checkArgument(fromLocationNetworkAddress.equals(fromDataSourceNetworkAddress),
                                    "Server address from location '%s' is '%s' but data source for DBMS '%s' was configured with server address '%s'",
                                    locationUuid,
                                    fromLocationNetworkAddress,
                                    dbmsUuid,
                                    fromDataSourceNetworkAddress);

    }

    /**
     * Returns null when the configuration has no location, when the location UUID is not in the
     * map, or when its host name is empty. The caller treats null as "nothing to compare".
     */
    private String getServerNameFromLocation(DbStructures.DbmsConfiguration config)
    {
        // That's ok, some data sources are configured without explicit server name.
        if (!config.getBaseDbmsConfig().hasLocation()) {
            return null;
        }

        UUID locationUuid = config.getBaseDbmsConfig().getLocationUuid();
        Optional<LocationsMap.LocationElement> location = mLocationsMap.getFirstLocation(locationUuid);
        if (!location.isPresent()) {
            // Location not found, so go on without server name from location.
            return null;
        }
        // emptyToNull folds an empty host name into null, so a blank name counts as "no host
        // name".
        return Strings.emptyToNull(location.get().getHost().getHostname());
    }
}
