package com.syrobex.common.utilities.lib;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.UUID;

/**
 * Reads the settings that an application takes from its system properties: the folder names
 * inside its resource bundle, the name of the Atlas bootstrap file and which Atlas host this is.
 */
public class SystemPropertiesHelper {

    /**
     * The names of the system properties; where a getter has a default, it applies only when the
     * property is unset.
     */
    static final String BASE_LOG_FOLDER = "atlas.log.folder";
    static final String LIBEXEC_FOLDER = "atlas.libexec.folder";
    static final String SCRIPTS_FOLDER = "atlas.scripts.folder";
    static final String APPLICATION_LOCK_FOLDER = "atlas.lock.folder";
    static final String ATLAS_BOOTSTRAP = "atlas.bootstrap";
    static final String BOOTSTRAP_FILE = "atlas.bootstrap.file";
    static final String BOOTSTRAP_FOLDER = "atlas.bootstrap.folder";
    static final String ETC_FOLDER = "atlas.etc.folder";
    static final String ATLAS_HOST = "atlas.host";
    static final String ATLAS_HOST_INDEX = "atlas.host.index";

    /**
     * Holds no state: every getter reads the system properties on each call, so a property set
     * later is seen by the next call.
     */
    @Inject
    public SystemPropertiesHelper() {
    }

    public String getBaseLogFolder() {
        return System.getProperty(BASE_LOG_FOLDER, "log");
    }

    public String getLibexecFolder() {
        return System.getProperty(LIBEXEC_FOLDER, "libexec");
    }

    public String getScriptsFolder() {
        return System.getProperty(SCRIPTS_FOLDER, "scripts");
    }

    public String getApplicationLockFolder() {
        return System.getProperty(APPLICATION_LOCK_FOLDER, "lock");
    }

    public String getAtlasBootstrap() {
        return System.getProperty(ATLAS_BOOTSTRAP, "atlas-bootstrap.properties");
    }

    /**
     * The application bootstrap file set explicitly, or null.
     */
    public String getBootstrapFile() {
        // Has no default, unlike the folder getters, so callers must handle null.
        return System.getProperty(BOOTSTRAP_FILE);
    }

    public String getBootstrapFolder() {
        return System.getProperty(BOOTSTRAP_FOLDER, "bootstrap");
    }

    public String getSyrobexEtcFolder() {
        return System.getProperty(ETC_FOLDER, "etc");
    }

    /**
     * The host id set explicitly, or null.
     */
    public UUID getAtlasHost() {
        final String host = System.getProperty(ATLAS_HOST);
        // A value that is not a valid UUID makes UUID.fromString throw IllegalArgumentException on
        // each call, not at startup.
        return host == null ? null : UUID.fromString(host);
    }

    public Optional<Integer> getAtlasHostIndex() {
        final String index = System.getProperty(ATLAS_HOST_INDEX);
        // Unset gives absent rather than null. A value that is not an integer throws
        // NumberFormatException when read.
        return index == null ? Optional.<Integer>absent() : Optional.of(Integer.valueOf(index));
    }
}
