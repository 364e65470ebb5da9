/*
 * Looks up and converts protobuf configuration messages for nodes, filesystems, DBMSs,
 * applications and defaults, all passed in as plain iterables; the class holds no state of its
 * own. Typed messages are turned into their generic form by re-parsing their serialized bytes. The
 * finders read the abstract name and location UUID from that generic view but return the original
 * message, cast without a check to the caller's type. Single-result finders return the first match
 * in iteration order, or null when nothing matches, while list finders keep input order and
 * duplicates. A few methods also build a disk-space report from a mounted device and map bootstrap
 * entity UUIDs to monitoring ports and hosts.
 */
package com.syrobex.core.directory.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.MountedDevice;
import com.syrobex.common.utilities.lib.SizeUnit;
import com.syrobex.core.db.lib.DbStructures;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Provides helper methods to get the right configuration or to filter confs.
 */
public class CoreDirectoryHelperImpl implements CoreDirectoryHelper {

    /**
     * Takes no dependencies; the Inject annotation lets Guice build it, and CoreHelpersModule
     * binds CoreDirectoryHelper to this class.
     */
    @Inject
    public CoreDirectoryHelperImpl() {
    }

    @Override
    public CoreConfigurationStructures.DiskSpaceUsageReport newDiskSpaceReport(MountedDevice report) {
        // Block counts go through SizeUnit.KILOBYTES.toMb, and the long result is narrowed with
        // intValue, which keeps only its low 32 bits; the mount point is stored as an absolute
        // path.
        return CoreConfigurationStructures.DiskSpaceUsageReport.newBuilder()
                .setPartitionFreeSpaceMb(Long.valueOf(SizeUnit.KILOBYTES.toMb(report.getBlocksAvailable())).intValue())
                .setPartitionUsedSpaceMb(Long.valueOf(SizeUnit.KILOBYTES.toMb(report.getBlocksUsed())).intValue())
                .setPartitionUsedSpacePercent(report.getCapacityPercentage())
                .setMountPoint(report.getMountPoint().getAbsolutePath())
                .build();
    }

    @Override
    public CoreConfigurationStructures.NodeConfiguration findNode(String name, UUID host, Iterable<CoreConfigurationStructures.NodeConfiguration> nodes) {
        for (CoreConfigurationStructures.NodeConfiguration node : nodes) {
            // Both the name and the host UUID must match; the first such node in iteration order
            // wins, and null comes back when none does.
            if (node.getNodeName().equals(name) && node.getHostUuid().equals(host)) {
                return node;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Message> T findFilesystemOnHost(String name, UUID host, Iterable<? extends Message> filesystems) {
        for (Message fsConfig : filesystems) {
            // Each entry is viewed as a generic filesystem only to read its base config; the
            // original message, not the generic copy, is what gets returned.
            CoreConfigurationStructures.GenericFilesystemConfiguration genericFs = toGenericFilesystemConfiguration(fsConfig);
            if (genericFs.getBaseFilesystemConfig().getAbstractName().equals(name) &&
                    genericFs.getBaseFilesystemConfig().getLocationUuid().equals(host)) {
                // The cast is unchecked and erased, so a wrong T shows up as a ClassCastException
                // where the caller stores the result, not here.
                T casted = (T) fsConfig;
                return casted;
            }
        }
        return null;
    }

    @Override
    public <T extends Message> T findDbms(String name, UUID location, Iterable<? extends Message> dbmss) {
        for (Message dbms : dbmss) {
            // Same pattern as the filesystem lookup: match on abstract name and location UUID in
            // the generic DBMS view, then return the first original message or null.
            DbStructures.GenericDbmsConfiguration genericDbmsConfiguration = toGenericDbmsConfiguration(dbms);
            DbStructures.BaseDbmsConfiguration baseDbmsConfiguration = genericDbmsConfiguration.getBaseDbmsConfig();
            if (baseDbmsConfiguration.getAbstractName().equals(name) &&
                    baseDbmsConfiguration.getLocationUuid().equals(location)) {

                @SuppressWarnings("unchecked")
                T castedDbms = (T) dbms;
                return castedDbms;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Message> T findApplication(String name, UUID location, Iterable<? extends Message> applications) {
        for (Message application : applications) {
            // Matches an application whose location UUID equals the given one exactly, with no
            // node resolution; the overload that takes nodes does that.
            CoreConfigurationStructures.GenericApplicationConfiguration genericApplication = toGenericConfiguration(application);
            CoreConfigurationStructures.BaseApplicationConfiguration baseApplicationConfig = genericApplication.getBaseApplicationConfig();
            if (baseApplicationConfig.getAbstractName().equals(name) && baseApplicationConfig.getLocationUuid().equals(location)) {
                T castedApplication = (T) application;
                return castedApplication;
            }
        }
        return null;
    }

    @Override
    public <T extends Message> T findApplication(String name, UUID host,
                                                 Iterable<CoreConfigurationStructures.NodeConfiguration> nodes, Iterable<? extends Message> applications) {
        // An application placed directly on the host takes priority over any on the host's nodes
        // and ends the search.
        T applicationOnLocation = findApplication(name, host, applications);
        if (applicationOnLocation != null) {
            return applicationOnLocation;
        }

        List<T> applicationsOnNodes = Lists.newArrayList();

        // Checks every application against every node, so an application counts as on the host
        // when its location is a node whose host UUID is the given host; for example, an app named
        // web located on node N1, where N1 has host H, is collected when called with web and H.
        for (Message application : applications) {
            CoreConfigurationStructures.GenericApplicationConfiguration genericApplication = toGenericConfiguration(application);
            CoreConfigurationStructures.BaseApplicationConfiguration baseApplicationConfig = genericApplication.getBaseApplicationConfig();
            for (CoreConfigurationStructures.NodeConfiguration node : nodes) {
                if (baseApplicationConfig.getAbstractName().equals(name) &&
                        baseApplicationConfig.getLocationUuid().equals(node.getNodeUuid()) &&
                        node.getHostUuid().equals(host)) {

                    // A node listed twice in the nodes iterable adds the same application twice,
                    // which then fails the at-most-one check below.
                    @SuppressWarnings("unchecked")
                    T castedApplication = (T) application;
                    applicationsOnNodes.add(castedApplication);
                }
            }
        }

        // At most one matching application may live on the nodes of the host.
        Preconditions.checkState(applicationsOnNodes.size() <= 1,
                "There should be only one application named %s on host %s", name, host);

        if (applicationsOnNodes.isEmpty()) {
            return null;
        } else {
            return applicationsOnNodes.get(0);
        }
    }

    @Override
    public CoreConfigurationStructures.GenericApplicationConfiguration findGenericApplication(String name, UUID location, Iterable<? extends Message> applications) {
        // A null from findApplication passes through, since toGenericConfiguration maps null to
        // null.
        return toGenericConfiguration(findApplication(name, location, applications));
    }

    @Override
    public CoreConfigurationStructures.GenericApplicationConfiguration findGenericApplication(String name, UUID nodeOrHost,
                                                                                     Iterable<CoreConfigurationStructures.NodeConfiguration> nodes,
                                                                                     Iterable<? extends Message> applications) {
        // Same as above, but resolves the name through the host's nodes when nothing sits on the
        // location directly, so it can throw IllegalStateException from the node search.
        return toGenericConfiguration(findApplication(name, nodeOrHost, nodes, applications));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Message> T findDefaults(Class<T> type, Iterable<? extends Message> defaults) {
        for (Message defaultProperties : defaults) {
            // Matches on runtime class, so a subtype of the requested type also counts; the first
            // assignable entry in iteration order is returned.
            if (type.isAssignableFrom(defaultProperties.getClass())) {
                return (T) defaultProperties;
            }
        }
        return null;
    }

    @Override
    public CoreConfigurationStructures.GenericApplicationConfiguration toGenericConfiguration(Message application) {
        if (application == null) {
            return null;
        } else if (application instanceof CoreConfigurationStructures.GenericApplicationConfiguration) {
            // Messages that are already generic are returned as they are, without a serialization
            // round trip.
            return (CoreConfigurationStructures.GenericApplicationConfiguration) application;
        } else {
            try {
                // Re-parsing the serialized bytes works across message types because protobuf
                // decodes by field number, so the shared base fields are read from any message
                // that encodes them under the same numbers.
                return CoreConfigurationStructures.GenericApplicationConfiguration.parseFrom(application.toByteArray());
            } catch (InvalidProtocolBufferException e) {
                // A parse failure is rethrown as IllegalArgumentException carrying the text of the
                // offending message.
                throw new IllegalArgumentException("The following configuration should be an application:\n" + application, e);
            }
        }
    }

    @Override
    public CoreConfigurationStructures.GenericFilesystemConfiguration toGenericFilesystemConfiguration(Message filesystem) {
        if (filesystem == null) {
            return null;
        } else if (filesystem instanceof CoreConfigurationStructures.GenericFilesystemConfiguration) {
            return (CoreConfigurationStructures.GenericFilesystemConfiguration) filesystem;
        } else {
            try {
                // Uses the same byte round trip as the application conversion, with the same null
                // and already-generic shortcuts.
                return CoreConfigurationStructures.GenericFilesystemConfiguration.parseFrom(filesystem.toByteArray());
            } catch (InvalidProtocolBufferException err) {
                throw new IllegalArgumentException("The following configuration should be a fileystem: \n" + filesystem, err);
            }
        }
    }

    @Override
    public DbStructures.GenericDbmsConfiguration toGenericDbmsConfiguration(Message dbms) {
        if (dbms == null) {
            return null;
        } else if (dbms instanceof DbStructures.GenericDbmsConfiguration) {
            return (DbStructures.GenericDbmsConfiguration) dbms;
        } else {
            try {
                // Same round trip for DBMS messages; unparseable bytes raise
                // IllegalArgumentException.
                return DbStructures.GenericDbmsConfiguration.parseFrom(dbms.toByteArray());
            } catch (InvalidProtocolBufferException e) {
                throw new IllegalArgumentException("The following configuration should be a dbms:\n" + dbms, e);
            }
        }
    }

    @Override
    public List<CoreConfigurationStructures.GenericApplicationConfiguration> toGenericConfigurations(
            Iterable<? extends Message> applications) {
        // Converts in input order with one output per input, so a null element becomes a null
        // entry.
        List<CoreConfigurationStructures.GenericApplicationConfiguration> apps = Lists.newArrayList();
        for (Message application : applications) {
            apps.add(toGenericConfiguration(application));
        }
        return apps;
    }

    @Override
    public List<CoreConfigurationStructures.GenericFilesystemConfiguration> toGenericFilesystemConfiguration(Iterable<? extends Message> filesystems) {
        // Sequential stream over the iterable, so order is kept, and any parse failure aborts the
        // whole conversion.
        return StreamSupport.stream(filesystems.spliterator(), false)
                .map(this::toGenericFilesystemConfiguration)
                .collect(Collectors.toList());
    }

    @Override
    public List<CoreConfigurationStructures.NodeConfiguration> findNodesOnHost(UUID location, Iterable<CoreConfigurationStructures.NodeConfiguration> nodes) {
        List<CoreConfigurationStructures.NodeConfiguration> result = Lists.newArrayList();
        for (CoreConfigurationStructures.NodeConfiguration node : nodes) {
            // Filters on host UUID only, keeping input order.
            if (node.getHostUuid().equals(location)) {
                result.add(node);
            }
        }
        return result;
    }

    @Override
    public List<Message> findFilesystemsOnHost(UUID host, Iterable<? extends Message> filesystems) {
        List<Message> result = Lists.newArrayList();
        for (Message fsConfig : filesystems) {
            CoreConfigurationStructures.GenericFilesystemConfiguration genericFs = toGenericFilesystemConfiguration(fsConfig);
            // Matches on location UUID alone, so every filesystem on the host is returned as its
            // original message.
            if (genericFs.getBaseFilesystemConfig().getLocationUuid().equals(host)) {
                result.add(fsConfig);
            }
        }
        return result;
    }

    @Override
    public List<Message> findApplicationsOnLocation(UUID host, Iterable<CoreConfigurationStructures.NodeConfiguration> nodes, Iterable<? extends Message> applications) {
        List<Message> result = Lists.newArrayList();
        // getNodeIds builds a new ArrayList, so adding the host here leaves the nodes untouched;
        // every node passed in counts as a location, whether or not its host UUID matches host.
        List<UUID> locations = getNodeIds(nodes);
        locations.add(host);
        for (Message application : applications) {
            CoreConfigurationStructures.GenericApplicationConfiguration genericApplication = toGenericConfiguration(application);
            CoreConfigurationStructures.BaseApplicationConfiguration baseApplicationConfig = genericApplication.getBaseApplicationConfig();
            // List.contains is a linear scan, so the cost grows with the number of applications
            // times the number of locations.
            if (locations.contains(baseApplicationConfig.getLocationUuid())) {
               result.add(application);
            }
        }
        return result;
    }

    @Override
    public <T extends Message> List<T> findApplicationsByName(String name, Iterable<? extends Message> applications) {
        List<T> result = Lists.newArrayList();
        for (Message application : applications) {
            CoreConfigurationStructures.GenericApplicationConfiguration genericApplication = toGenericConfiguration(application);
            CoreConfigurationStructures.BaseApplicationConfiguration baseApplicationConfig = genericApplication.getBaseApplicationConfig();
            // The name is the only filter, so same-named applications on different locations are
            // all returned.
            if (baseApplicationConfig.getAbstractName().equals(name)) {
                @SuppressWarnings("unchecked")
                T castedApplication = (T) application;
                result.add(castedApplication);
            }
        }
        return result;
    }

    @Override
    public <T extends Message> List<T> findApplicationsByType(UUID typeUuid, Iterable<? extends Message> applications) {
        List<T> result = Lists.newArrayList();
        for (Message application : applications) {
            CoreConfigurationStructures.GenericApplicationConfiguration genericApplication = toGenericConfiguration(application);
            // The type check runs on every application before the UUID comparison, so one untyped
            // entry anywhere throws IllegalStateException even if it would not have matched.
            Preconditions.checkState(genericApplication.hasType(),
                    "All applications must have a loadable message type. However, the following " +
                    "application didn't have one: %s", genericApplication);

            if (genericApplication.getTypeUuid().equals(typeUuid)) {
                @SuppressWarnings("unchecked")
                T castedApplication = (T) application;
                result.add(castedApplication);
            }
        }
        return result;
    }

    @Override
    public List<UUID> getNodeIds(Iterable<CoreConfigurationStructures.NodeConfiguration> nodes) {
        List<UUID> result = Lists.newArrayList();
        for (CoreConfigurationStructures.NodeConfiguration node : nodes) {
            // Order and duplicates follow the input, and the list is mutable, which
            // findApplicationsOnLocation relies on when it appends the host.
            result.add(node.getNodeUuid());
        }
        return result;
    }

    @Override
    public List<UUID> getFilesystemIds(List<CoreConfigurationStructures.GenericFilesystemConfiguration> filesystems) {
        return filesystems.stream()
                .map(filesystem -> filesystem.getBaseFilesystemConfig().getFilesystemUuid())
                .collect(Collectors.toList());
    }

    @Override
    public List<UUID> getApplicationIds(Iterable<CoreConfigurationStructures.GenericApplicationConfiguration> applications) {
        List<UUID> result = Lists.newArrayList();
        for (CoreConfigurationStructures.GenericApplicationConfiguration application : applications) {
            result.add(application.grabApplicationUuid());
        }
        return result;
    }

    @Override
    public List<Class<? extends Message>> getDefaultTypes(Iterable<? extends Message> defaults) {
        List<Class<? extends Message>> result = Lists.newArrayList();
        for (Message message : defaults) {
            // Records runtime classes, the same ones findDefaults matches against; duplicates are
            // kept.
            result.add(message.getClass());
        }
        return result;
    }

    @Override
    public Collection<UUID> getHostsByNodeType(String nodeName, List<CoreConfigurationStructures.NodeConfiguration> nodes) {
        List<UUID> hosts = Lists.newArrayList();
        for (CoreConfigurationStructures.NodeConfiguration node : nodes) {
            if (node.getNodeName().equals(nodeName)) {
                // A host appears once per matching node, so several same-named nodes on one host
                // yield repeated UUIDs.
                hosts.add(node.getHostUuid());
            }
        }
        return hosts;
    }

    @Override
    public List<CoreConfigurationStructures.NodeConfiguration> findNodes(String name, Iterable<CoreConfigurationStructures.NodeConfiguration> nodes) {
        List<CoreConfigurationStructures.NodeConfiguration> result = Lists.newArrayList();
        for (CoreConfigurationStructures.NodeConfiguration node : nodes) {
            if (node.getNodeName().equals(name)) {
                result.add(node);
            }
        }
        return result;
    }

    @Override
    public UUID findApplicationOnNode(String appName, UUID node, List<Message> allApps) {
        // Uses the exact-location lookup, so node must be the application's own location UUID;
        // returns null when there is no match.
        CoreConfigurationStructures.GenericApplicationConfiguration appConfig = findGenericApplication(appName, node, allApps);
        if (appConfig == null) {
            return null;
        }
        return appConfig.grabApplicationUuid();
    }

    @Override
    public Map<UUID, CoreConfigurationStructures.NamedMonitoringPort> bootstrapMonitoringPorts(BootstrapConfigurationStructures.ConfigurationBootstrap bootstrap) {
        // TreeMap orders entries by UUID comparison; if two entities share a UUID, the later put
        // wins.
        Map<UUID, CoreConfigurationStructures.NamedMonitoringPort> assignments = new TreeMap<>();
        BootstrapConfigurationStructures.BootstrapMonitoringConfiguration monitoring = bootstrap.getMonitoringConfiguration();

        // Each of the three entities gets a port entry only when its allowed-port range has a min
        // port set; otherwise it is left out of the map.
        if (monitoring.getDirectory().getAllowedPorts().getPorts().hasMinPort()) {
            assignments.put(bootstrap.getDirectoryConfiguration().getApplicationUuid(),
                monitoring.getDirectory());
        }
        if (monitoring.getDirectoryDbms().getAllowedPorts().getPorts().hasMinPort()) {
            assignments.put(bootstrap.getDbmsConfiguration().getBaseDbmsConfig().getDbmsUuid(),
                monitoring.getDirectoryDbms());
        }
        if (monitoring.getRuntimeMonitor().getAllowedPorts().getPorts().hasMinPort()) {
            assignments.put(bootstrap.getRuntimeMonitorConfiguration().getApplicationUuid(),
                monitoring.getRuntimeMonitor());
        }
        return assignments;
    }

    @Override
    public Map<UUID, UUID> bootstrapEntityHosts(Collection<BootstrapConfigurationStructures.ConfigurationBootstrap> bootstraps) {
        // TreeMap::putAll merges partial maps only when the stream runs in parallel; on this
        // sequential stream, one map is filled in order.
        return bootstraps.stream().collect(
                TreeMap::new,
                (m, c) -> {
                    // Maps the UUID of the directory, its DBMS and the runtime monitor to their
                    // location UUIDs; a UUID repeated across bootstraps keeps the value from the
                    // last one processed.
                    m.put(c.getDirectoryConfiguration().getApplicationUuid(), c.getDirectoryConfiguration().getLocationUuid());
                    m.put(c.getDbmsConfiguration().getBaseDbmsConfig().getDbmsUuid(), c.getDbmsConfiguration().getBaseDbmsConfig().getLocationUuid());
                    m.put(c.getRuntimeMonitorConfiguration().getApplicationUuid(), c.getRuntimeMonitorConfiguration().getLocationUuid());
                },
                TreeMap::putAll
        );
    }
}
