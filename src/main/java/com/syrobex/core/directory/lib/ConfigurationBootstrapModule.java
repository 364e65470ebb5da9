/*
 * A Guice module that builds directory bootstrap objects from files in a bootstrap directory: one
 * atlas bootstrap that lists directory peers, and one ConfigurationBootstrap per peer host, stored
 * as "<host uuid>.bootstrap". The atlas bootstrap feeds everything else. It gives the master host
 * (the peer whose application id is the master directory id), the local host (through
 * BootstrapHelper), and the local and master DirectoryLocationInformation, from which each
 * ServiceAtApplication and socket address follows. The bootstrap, host and map providers are
 * singletons, so their files are read once per injector. The location, service and address
 * providers are unscoped and recompute from the singleton bootstrap on each injection.
 */
package com.syrobex.core.directory.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.syrobex.common.utilities.lib.BootstrapDirectory;
import com.syrobex.common.utilities.lib.CommonStructures.Uuid;
import com.syrobex.common.utilities.lib.LocalDirectoryHost;
import com.syrobex.common.utilities.lib.LocalDirectoryService;
import com.syrobex.common.utilities.lib.LocalHost;
import com.syrobex.common.utilities.lib.MasterDirectoryHost;
import com.syrobex.common.utilities.lib.MasterDirectoryService;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ResourceBundleBuilderImpl;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.common.utilities.lib.ServiceName;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.AtlasBootstrap;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.ConfigurationBootstrap;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.DirectoryLocationInformation;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class ConfigurationBootstrapModule extends AbstractModule {
    /**
     * Key for the per-host bootstrap map, qualified with ThisApplication, so code can fetch the
     * map from an injector without rebuilding the generic type literal.
     */
    public static final Key<Map<UUID, ConfigurationBootstrap>> CONFIGURATION_BOOTSTRAP_KEY =
            Key.get(new TypeLiteral<Map<UUID, ConfigurationBootstrap>>(){},
                ThisApplication.class);

    @Override
    protected void configure() {
        // Unscoped binding: each provider parameter gets a fresh builder unless the implementation
        // class declares its own scope. Within one provider call, however, the same builder is
        // handed to every helper, so registrations add up on it.
        bind(ResourceBundleBuilder.class).to(ResourceBundleBuilderImpl.class);
        bind(SystemPropertiesHelper.class);
    }

    private String getAtlasBootstrapName(final SystemPropertiesHelper systemProperties,
            final File bootstrapDirectory) {
        // Plain concatenation keeps the directory exactly as given, not made absolute. This exact
        // string is also the key used to read the properties back from a built bundle.
        return bootstrapDirectory + File.separator + systemProperties.getAtlasBootstrap();
    }

    private ResourceBundleBuilder newResourceBuilder(final ResourceBundleBuilder builder,
            final SystemPropertiesHelper systemProperties, final File bootstrapDirectory) {
        // The folder is registered by absolute path, the same form listHosts later checks for in
        // getFolders.
        builder.addFolderLocation(bootstrapDirectory.getAbsolutePath());
        return builder.addUnversionedProperties(
                getAtlasBootstrapName(systemProperties, bootstrapDirectory));
    }

    @Provides
    @Singleton
    @ThisApplication
    AtlasBootstrap loadAtlasBootstrap(final ResourceBundleBuilder defaultBuilder,
            final Protobufs protobufs,
            final SystemPropertiesHelper systemProperties,
            @BootstrapDirectory final File bootstrapDirectory) {
        // Unlike listHosts, this provider registers only the properties name on the builder, not
        // the folder, before building.
        final String atlasBootstrap =
                getAtlasBootstrapName(systemProperties, bootstrapDirectory);
        final Properties bootstrapProperties = defaultBuilder
                .addUnversionedProperties(atlasBootstrap)
                .build()
                .getProperties(atlasBootstrap);
        return protobufs.fromProperties(
                bootstrapProperties, "", AtlasBootstrap.getDefaultInstance());
    }

    @Provides
    @Singleton
    @ThisApplication
    ConfigurationBootstrap loadConfigurationBootstrap(
            @ThisApplication final Map<UUID, ConfigurationBootstrap> bootstraps,
            @LocalDirectoryHost final UUID localhost) {
        // Throws NullPointerException when the local host has no entry. That includes an empty
        // map, which results when listHosts found no folder or no atlas file.
        return checkNotNull(bootstraps.get(localhost),
                "Configuration bootstrap for local host '%s' does not exist",
                localhost);
    }

    @Provides
    @Singleton
    @ThisApplication
    Map<UUID, ConfigurationBootstrap> loadAllConfigurationBootstraps(
            final SystemPropertiesHelper systemProperties,
            final ResourceBundleBuilder defaultBuilder,
            final Protobufs protobufs,
            @BootstrapDirectory final File bootstrapDirectory) {
        // Hosts come in atlas peer order. The list is empty, and so is the returned map, when the
        // folder or atlas file was not registered.
        final List<UUID> hosts =
                listHosts(defaultBuilder, systemProperties, protobufs, bootstrapDirectory);

        final Map<UUID, ConfigurationBootstrap> bootstraps = Maps.newHashMap();
        // All per-host files are registered on one builder and built once, then read back one by
        // one under the same names used to register them.
        final ResourceBundle resources = getBootstrapResources(hosts, defaultBuilder,
                systemProperties, bootstrapDirectory);

        for (final UUID host : hosts) {
            final Properties bootstrapProperties =
                    resources.getProperties(
                            getConfigurationBootstrapName(bootstrapDirectory.getAbsolutePath(),
                                    host));
            // A host listed twice maps to the same file name, so the second put replaces the first
            // with a conversion of the same properties.
            bootstraps.put(host,
                    protobufs.fromProperties(bootstrapProperties, "",
                            ConfigurationBootstrap.getDefaultInstance()));
        }
        return bootstraps;
    }

    @Provides
    @Singleton
    @MasterDirectoryHost
    UUID getMasterHostUuid(@ThisApplication final AtlasBootstrap atlasBootstrap) {
        // The master is matched by application id, not host id, and the host id of the first
        // matching peer is returned.
        final Uuid masterDirectory = atlasBootstrap.getDirectoryPeers().getMasterDirectoryId();
        for (final DirectoryLocationInformation info
                : atlasBootstrap.getDirectoryPeers().getPeerList()) {
            if (info.getApplicationId().equals(masterDirectory)) {
                return info.getHostId().toUuid();
            }
        }
        // Thrown when no peer carries the master application id, including when the peer list is
        // empty.
        throw new IllegalStateException("The following bootstrap resource does not "
                + "contain an entry for master directory '" + masterDirectory.getUuid() + "':\n"
                + atlasBootstrap);
    }

    @Provides
    @Singleton
    @LocalDirectoryHost
    UUID getMyHostUuid(
            final BootstrapHelper helper,
            @ThisApplication final AtlasBootstrap atlasBootstrap,
            @LocalHost final String localhost) {
        final UUID localDirectoryHostId = helper.getLocalHostId(atlasBootstrap, localhost);
        // The helper returns null when it cannot resolve a host; checkState turns that into an
        // IllegalStateException that lists the peers. The message string is built on every call,
        // even when the check passes.
        checkState(localDirectoryHostId != null,
                "No atlas host was specified in the system properties, and hostname '" + localhost
                + "' is not part of the following peers:\n"
                + atlasBootstrap.getDirectoryPeers());
        return localDirectoryHostId;
    }

    private ResourceBundle getBootstrapResources(final List<UUID> hosts,
            final ResourceBundleBuilder defaultBuilder,
            final SystemPropertiesHelper systemProperties,
            final File bootstrapDirectory) {
        // The builder already carries the folder and the atlas bootstrap; each host file is added
        // on top of it.
        final ResourceBundleBuilder builder =
                newResourceBuilder(defaultBuilder, systemProperties, bootstrapDirectory);

        for (final UUID host : hosts) {
            builder.addUnversionedProperties(
                    getConfigurationBootstrapName(bootstrapDirectory.getAbsolutePath(), host));
        }
        return builder.build();
    }

    private List<UUID> listHosts(
            final ResourceBundleBuilder defaultBuilder,
            final SystemPropertiesHelper systemProperties,
            final Protobufs protobufs,
            final File bootstrapDirectory) {
        // The absolute folder is registered first so the getFolders check below can tell whether
        // the bundle accepted it.
        defaultBuilder.addFolderLocation(bootstrapDirectory.getAbsolutePath());
        final ResourceBundle bootstrapResources =
                defaultBuilder.addUnversionedProperties(
                        getAtlasBootstrapName(systemProperties, bootstrapDirectory))
                    .build();
        // If the built bundle does not list the folder, no hosts are returned, and callers end up
        // with an empty map rather than an error.
        if (!bootstrapResources.getFolders().contains(bootstrapDirectory.getAbsolutePath())) {
            return Collections.emptyList();
        }

        // Same rule for the atlas file: if it is not among the bundle's properties, the host list
        // is empty.
        if (!bootstrapResources.getPropertiesSet().contains(
                getAtlasBootstrapName(systemProperties, bootstrapDirectory))) {
            return Collections.emptyList();
        }

        // Calls the provider method directly rather than through injection, so this is a separate
        // parse on the same builder, not the singleton instance.
        final AtlasBootstrap atlasBootstrap =
                loadAtlasBootstrap(defaultBuilder, protobufs, systemProperties,
                    bootstrapDirectory);

        final List<UUID> bootstraps = Lists.newArrayList();
        for (final DirectoryLocationInformation peer
                : atlasBootstrap.getDirectoryPeers().getPeerList()) {
            // Each peer adds its host id in peer order, and duplicates are kept.
            bootstraps.add(peer.getHostId().toUuid());
        }

        return bootstraps;
    }

    @Provides
    @LocalDirectoryService
    DirectoryLocationInformation getLocalDirectoryInformation(
            @ThisApplication final AtlasBootstrap bootstrap,
            @LocalDirectoryHost final UUID localHost) {
        // Several peers may share a host id; only the first in list order is returned.
        for (final DirectoryLocationInformation peer : bootstrap.getDirectoryPeers().getPeerList()) {
            if (peer.getHostId().toUuid().equals(localHost)) {
                return peer;
            }
        }
        throw new IllegalStateException("No directory information is available for " + "host '"
                + localHost
                + "' in the following atlas bootstrap:\n" + bootstrap);
    }

    @Provides
    @MasterDirectoryService
    DirectoryLocationInformation getMasterDirectoryInformation(
            @ThisApplication final AtlasBootstrap bootstrap) {
        final Uuid masterDirectory = bootstrap.getDirectoryPeers().getMasterDirectoryId();
        for (final DirectoryLocationInformation peer : bootstrap.getDirectoryPeers().getPeerList()) {
            // The first peer whose application id equals the master directory id is returned; a
            // later duplicate is ignored.
            if (masterDirectory.equals(peer.getApplicationId())) {
                return peer;
            }
        }

        throw new IllegalStateException("No master directory information is available for " +
                "directry '"
                + masterDirectory
                + "' in the following atlas bootstrap:\n" + bootstrap);
    }

    @Provides
    @LocalDirectoryService
    ServiceAtApplication getLocalDirectoryService(
            @LocalDirectoryService final DirectoryLocationInformation directory) {
        // Local and master services share the DirectoryService name and differ only in the
        // directory's application id.
        return new ServiceAtApplication(ServiceName.DirectoryService,
            directory.getApplicationId().toUuid());
    }

    @Provides
    @MasterDirectoryService
    ServiceAtApplication getMasterDirectoryService(
            @MasterDirectoryService final DirectoryLocationInformation directory) {
        return new ServiceAtApplication(ServiceName.DirectoryService,
                directory.getApplicationId().toUuid());
    }

    @Provides
    @LocalDirectoryService
    SocketAddress getLocalDirectoryServiceAddress(
            @LocalDirectoryService final DirectoryLocationInformation directory) {
        // The hostname constructor tries name resolution now and yields an unresolved address if
        // that fails. A port outside 0 to 65535 throws IllegalArgumentException.
        return new InetSocketAddress(directory.getHostname(), directory.getPort());
    }

    @Provides
    @MasterDirectoryService
    SocketAddress getMasterDirectoryServiceAddress(
            @MasterDirectoryService final DirectoryLocationInformation directory) {
        return new InetSocketAddress(directory.getHostname(), directory.getPort());
    }

    private String getConfigurationBootstrapName(final String bootstrapDirectory, final UUID host) {
        // Yields the directory, the separator, the host UUID in its 36-character text form, then
        // ".bootstrap". This must agree between registration and lookup, since both callers pass
        // the absolute directory.
        return bootstrapDirectory + File.separator + host + ".bootstrap";
    }
}
