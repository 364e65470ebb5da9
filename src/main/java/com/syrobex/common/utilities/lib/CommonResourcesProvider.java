package com.syrobex.common.utilities.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

/**
 * The {@link ResourceBundleBuilder.CommonResources} bundle: the folders that every application
 * shares (log, libexec, lock, etc and the others that SystemPropertiesHelper names) lie under the
 * working directory, unless their system property gives an absolute path.
 */
public class CommonResourcesProvider implements Provider<ResourceBundle> {

    private final Provider<ResourceBundleBuilder> mBuilder;

    @Inject
    CommonResourcesProvider(final Provider<ResourceBundleBuilder> builder) {
        mBuilder = checkNotNull(builder);
    }

    @Override
    public ResourceBundle get() {
        // new File("").getAbsolutePath() is the working directory. Each get builds a new bundle
        // from a fresh builder.
        return mBuilder.get().addFolderLocation(new File("").getAbsolutePath()).build();
    }
}
