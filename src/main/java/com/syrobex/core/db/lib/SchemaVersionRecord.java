/*
 * Immutable record of one schema_version row: the namespace, a version built from the major and
 * minor numbers, and the migration start and end times. Namespace and start are required, while a
 * null end marks a migration still in progress, which hasEnded reports.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.syrobex.common.utilities.lib.ResourceVersion;

import java.time.Instant;

/** Represents a migration record for a version of a schema */
public class SchemaVersionRecord
{
    private final String mNamespace;
    private final ResourceVersion mVersion;
    private final Instant mMigrationStart;
    //migrationEnd is null when not over
    private final Instant mMigrationEnd;

    /**
     * An empty or null namespace, or a null start, throws NullPointerException.
     */
    public SchemaVersionRecord(String namespace, int majorVersion, int minorVersion,
            Instant migrationStart, Instant migrationEnd)
    {
        mNamespace = Preconditions.checkNotNull(Strings.emptyToNull(namespace));
        mVersion = new ResourceVersion(majorVersion, minorVersion);
        mMigrationStart = Preconditions.checkNotNull(migrationStart);
        mMigrationEnd = migrationEnd; //null means not over
    }

    public String getNamespace()
    {
        return mNamespace;
    }

    public ResourceVersion getVersion()
    {
        return mVersion;
    }

    public Instant getMigrationStart()
    {
        return mMigrationStart;
    }

    public boolean hasEnded()
    {
        return mMigrationEnd != null;
    }

    public Instant getMigrationEnd()
    {
        return mMigrationEnd;
    }

    @Override
    public String toString()
    {
        // Renders as the namespace, a dot, then the ResourceVersion's own toString.
        return mNamespace + "." + mVersion;
    }
}
