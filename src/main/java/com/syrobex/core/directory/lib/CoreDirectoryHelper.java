/*
 * Declares lookups and conversions over directory configuration held as protobuf Messages. It
 * finds nodes, applications, DBMS entries, filesystems and defaults by name, host, node or type;
 * converts specific messages into generic application, filesystem and DBMS forms; collects ids;
 * and derives monitoring ports and entity hosts from ConfigurationBootstraps. Every method takes
 * the configurations to search as parameters, so the contract carries no state between calls. Many
 * finders are generic in T, so the caller picks the message type it expects back.
 */
package com.syrobex.core.directory.lib;

import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.MountedDevice;
import com.syrobex.core.db.lib.DbStructures.GenericDbmsConfiguration;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.ConfigurationBootstrap;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.DiskSpaceUsageReport;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.GenericApplicationConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.GenericFilesystemConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NamedMonitoringPort;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NodeConfiguration;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface CoreDirectoryHelper {
    /**
     * Builds one disk space usage report from a single mounted device.
     */
    DiskSpaceUsageReport newDiskSpaceReport(final MountedDevice device);

    /**
     * Returns a single node matched by name and host id, whereas findNodes takes a name only and
     * returns a list.
     */
    NodeConfiguration findNode(final String nodeName,
           final UUID hostId,
           final Iterable<NodeConfiguration> nodes);

    <T extends Message> T findApplication(final String applicationName,
            final UUID hostId,
            final Iterable<? extends Message> configurations);

    <T extends Message> T findDbms(final String dbmsName,
            final UUID dbmsHostId,
            final Iterable<? extends Message> configurations);

    /**
     * Same lookup as findApplication but returns the generic configuration form instead of a
     * caller-chosen type.
     */
    GenericApplicationConfiguration findGenericApplication(final String applicationName,
            final UUID hostId,
            final Iterable<? extends Message> configurations);

    <T extends Message> T findApplication(final String applicationName,
          final UUID hostId,
          final Iterable<NodeConfiguration> nodes,
          final Iterable<? extends Message> configurations);

    /**
     * The overloads taking nodes as well as configurations also receive the node list, while the
     * three-argument forms search configurations alone.
     */
    GenericApplicationConfiguration findGenericApplication(final String applicationName,
            final UUID hostId,
            final Iterable<NodeConfiguration> nodes,
            final Iterable<? extends Message> configurations);

    <T extends Message> T findDefaults(final Class<T> defaultType,
            final Iterable<? extends Message> configurations);

    /**
     * Single-message conversion; toGenericConfigurations is its list form over an iterable.
     */
    GenericApplicationConfiguration toGenericConfiguration(final Message configuration);

    List<GenericApplicationConfiguration> toGenericConfigurations(
            final Iterable<? extends Message> configurations);

    GenericFilesystemConfiguration toGenericFilesystemConfiguration(final Message configuration);

    /**
     * Overload sharing the single-message name; it takes an iterable of filesystems and returns a
     * list.
     */
    List<GenericFilesystemConfiguration> toGenericFilesystemConfiguration(
            final Iterable<? extends Message> filesystems);
    GenericDbmsConfiguration toGenericDbmsConfiguration(final Message configuration);

    /**
     * Returns filesystem entries as raw Messages, while findFilesystemOnHost below returns one
     * entry and takes a UUID parameter named applicationId.
     */
    List<Message> findFilesystemsOnHost(final UUID hostId,
            final Iterable<? extends Message> configurations);

    <T extends Message> T findFilesystemOnHost(final String filesystemName,
            final UUID applicationId,
            final Iterable<? extends Message> configurations);

    /**
     * Filters the given nodes by host id and returns them as a list.
     */
    List<NodeConfiguration> findNodesOnHost(final UUID hostId,
            final Iterable<NodeConfiguration> nodes);

    /**
     * Takes nodes and configurations together and returns matching applications as raw Messages.
     */
    List<Message> findApplicationsOnLocation(final UUID hostId,
            final Iterable<NodeConfiguration> nodes,
            final Iterable<? extends Message> configurations);

    <T extends Message> List<T> findApplicationsByName(final String applicationName,
            final Iterable<? extends Message> configurations);

    <T extends Message> List<T> findApplicationsByType(final UUID applicationType,
            final Iterable<? extends Message> configurations);

    /**
     * Id extraction for nodes; the two methods below do the same for filesystems and applications.
     */
    List<UUID> getNodeIds(final Iterable<NodeConfiguration> nodes);

    /**
     * Unlike its neighbours, this takes a List of generic filesystem configurations rather than an
     * Iterable.
     */
    List<UUID> getFilesystemIds(final List<GenericFilesystemConfiguration> filesystems);

    List<UUID> getApplicationIds(final Iterable<GenericApplicationConfiguration> applications);

    /**
     * Returns message classes, the same kind of argument findDefaults accepts as defaultType.
     */
    List<Class<? extends Message>> getDefaultTypes(
            final Iterable<? extends Message> configurations);

    /**
     * Returns host UUIDs for nodes of a given type as a Collection, so neither order nor
     * uniqueness is promised by the signature.
     */
    Collection<UUID> getHostsByNodeType(final String nodeType,
            final List<NodeConfiguration> nodes);

    List<NodeConfiguration> findNodes(final String nodeName,
            final Iterable<NodeConfiguration> nodes);

    /**
     * Takes an application type as a String and a node id, and returns a single UUID from a list
     * of Messages.
     */
    UUID findApplicationOnNode(String applicationType, UUID nodeId, List<Message> applications);

    /**
     * Builds a UUID-keyed map of named monitoring ports from one configuration bootstrap.
     */
    Map<UUID, NamedMonitoringPort> bootstrapMonitoringPorts(
            final ConfigurationBootstrap configuration);

    /**
     * Maps one UUID to another across all the supplied bootstraps, not just one.
     */
    Map<UUID, UUID> bootstrapEntityHosts(final Collection<ConfigurationBootstrap> bootstraps);
}
