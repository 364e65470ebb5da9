/*
 * Reads the atlas bootstrap properties file from a bootstrap directory, turns it into an
 * AtlasBootstrap message through Protobufs, and works out which directory peer in it is the local
 * host. The file name inside the directory comes from system properties through
 * computeAtlasBootstrapName, which both loading and the existence check use. Host lookup tries
 * three sources in turn: an explicit atlas host UUID, then a peer index from system properties,
 * then a match of peer hostnames against the given name or "localhost". A null result means no
 * host was found, and isAtlasLocallyConfigured reports that as false.
 */
package com.syrobex.core.directory.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.AtlasBootstrap;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.DirectoryLocationInformation;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class BootstrapHelperImpl implements BootstrapHelper {

    /**
     * A peer with this hostname counts as local as well as a peer named by the caller's hostname.
     */
    private static final String LOCAL_HOST = "localhost";

    private final SystemPropertiesHelper mSystemPropertiesHelper;
    private final Protobufs mProtobufs;

    @Inject
    BootstrapHelperImpl(final SystemPropertiesHelper systemPropertiesHelper,
            final Protobufs protobufs) {
        mSystemPropertiesHelper = checkNotNull(systemPropertiesHelper);
        mProtobufs = checkNotNull(protobufs);
    }

    @Override
    public AtlasBootstrap loadAtlasBootstrap(final ResourceBundleBuilder builder,
            final String bootstrapDirectory) {
        // This path is both the properties resource added to the builder and the key used to read
        // it back, so the two strings must match.
        final String atlasBootstrapUrl = computeAtlasBootstrapName(bootstrapDirectory);
        final ResourceBundle bundle = builder.addFolderLocation(bootstrapDirectory)
                .addUnversionedProperties(atlasBootstrapUrl)
                .build();
        // A null result from the bundle fails here with a NullPointerException that carries this
        // message.
        final Properties props = checkNotNull(bundle.getProperties(atlasBootstrapUrl),
                "Atlas bootstrap could not be loaded, verify that it exists before loading it!");
        // Converts with an empty key prefix, starting from the AtlasBootstrap default instance.
        return mProtobufs.fromProperties(
                props, "", AtlasBootstrap.getDefaultInstance());
    }

    @Override
    public UUID getLocalHostId(final AtlasBootstrap atlasBootstrap, final String localhost) {
        // An explicit host UUID wins outright and is returned even if no peer has that id.
        final UUID atlasHost = mSystemPropertiesHelper.getAtlasHost();
        if (atlasHost != null) {
            return atlasHost;
        }

        final Optional<Integer> atlasHostIndex = mSystemPropertiesHelper.getAtlasHostIndex();
        final List<DirectoryLocationInformation> peerList =
                atlasBootstrap.getDirectoryPeers().getPeerList();
        if (atlasHostIndex.isPresent()) {
            final int index = atlasHostIndex.get();
            // With 3 peers, index 2 passes; index 3 or -1 throws IllegalArgumentException with
            // both numbers in the message.
            checkArgument(index >= 0 && index < peerList.size(),
                    "Atlas host index can only be specified between 0 (included) and "
                    + "%s (excluded) but was %s",
                    peerList.size(), index);
            return peerList.get(index).getHostIdUuid();
        } else {
            // Peers are scanned in list order and the first hostname match wins, so a later peer
            // that also matches is never chosen.
            for (final DirectoryLocationInformation peer : peerList) {
                final String peerName = peer.getHostname();

                if (localhost.equals(peerName) || LOCAL_HOST.equals(peerName)) {
                    return peer.getHostId().toUuid();
                }
            }
        }
        // Reached only when no index is configured and no peer hostname matches; callers test for
        // null.
        return null;
    }

    @Override
    public boolean bootstrapDirectoryExists(final String bootstrapDirectory) {
        final File directory = new File(bootstrapDirectory);
        return directory.isDirectory() && directory.exists();
    }

    @Override
    public boolean atlasBootstrapExists(final String directory) {
        final File bootstrap = new File(computeAtlasBootstrapName(directory));
        return bootstrap.isFile() && bootstrap.exists();
    }

    @Override
    public boolean isAtlasLocallyConfigured(final AtlasBootstrap bootstrap,
            final String localhost) {
        return getLocalHostId(bootstrap, localhost) != null;
    }

    private String computeAtlasBootstrapName(final String directory) {
        // Joins the directory and the configured file name with the platform separator, e.g.
        // "boot" and "a.props" give "boot/a.props" on Unix-like systems.
        return new File(directory, mSystemPropertiesHelper.getAtlasBootstrap()).getPath();
    }
}
