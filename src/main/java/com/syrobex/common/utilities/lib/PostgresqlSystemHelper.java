package com.syrobex.common.utilities.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.io.File;

/**
 * Where the PostgreSQL installations of this machine are: one per product version, under the
 * folder that the system property atlas.postgresql.folder names (/usr by default), as
 * pgsql-&lt;product version&gt;.
 */
public class PostgresqlSystemHelper {

    static final String POSTGRESQL_FOLDER = "atlas.postgresql.folder";

    /**
     * The installation of one PostgreSQL version.
     */
    public static final class PostgresqlProperties {

        private final PgVersion mVersion;
        private final File mInstallation;

        PostgresqlProperties(final PgVersion version, final File installation) {
            mVersion = Preconditions.checkNotNull(version);
            mInstallation = Preconditions.checkNotNull(installation);
        }

        public PgVersion getVersion() {
            return mVersion;
        }

        public File getBinDirectory() {
            return new File(mInstallation, "bin");
        }

        /**
         * The binaries of an older version that this installation ships for pg_upgrade.
         */
        public File getUpgradeBinDirectory(final PgVersion oldVersion) {
            // A 10 installation upgrading from 9.5 gives <installation>/upgrade/pgsql-9.5/bin.
            return new File(new File(new File(mInstallation, "upgrade"), "pgsql-" + oldVersion.getProductVersionString()), "bin");
        }
    }

    @Inject
    public PostgresqlSystemHelper() {
    }

    public PostgresqlProperties getProperties(final PgVersion version) {
        // The property is read at each call, so a change applies to the next call.
        final File base = new File(System.getProperty(POSTGRESQL_FOLDER, "/usr"));
        // 10.3 gives /usr/pgsql-10 and 9.5 gives /usr/pgsql-9.5, so all 10.x versions share one
        // folder. Nothing checks that the folder exists.
        return new PostgresqlProperties(version, new File(base, "pgsql-" + version.getProductVersionString()));
    }
}
