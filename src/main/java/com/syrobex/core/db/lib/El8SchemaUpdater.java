/*
 * Rebuilds indexes for schemas that have not yet reached VERSION_ZERO_POINT_EIGHTY_EIGHT, but only
 * when the injected OS version is at least 8. Each update call logs the OS version, resolves the
 * schema list, then wraps each rebuild in a start/end migration pair for that version.
 */
package com.syrobex.core.db.lib;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CurrentOsVersion;
import com.syrobex.common.utilities.lib.ResourceVersion;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.sql.SQLException;

/**
 * Base functionality for all el8 schema updates.
 */
public class El8SchemaUpdater implements SchemaUpdater<SchemaAdministrationApi> {

    public static final int LOWEST_EL_VERSION_REQUIRED = 8;

    public static final ResourceVersion VERSION_ZERO_POINT_EIGHTY_EIGHT = new ResourceVersion(0, 88);

    private final EventRecorder mEventRecorder;
    private final Integer mCurrentOsVersion;
    /**
     * Null means the list is read from the api on the first update and kept, so later calls reuse
     * that first list.
     */
    private String[] mSchemaNames = null;

    @AssistedInject
    public El8SchemaUpdater(
            EventRecorderFactory eventRecorderFactory,
            @CurrentOsVersion Integer currentOsVersion){

        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        mCurrentOsVersion = currentOsVersion;
    }

    /**
     * An empty varargs call stores an empty array, not null, so update then touches no schemas.
     */
    @AssistedInject
    public El8SchemaUpdater(
            EventRecorderFactory eventRecorderFactory,
            @CurrentOsVersion Integer currentOsVersion,
        @Assisted String... schemaNames) {

        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        mCurrentOsVersion = currentOsVersion;
        mSchemaNames = schemaNames;
    }

    /** Applies el8 portion of a given schema upgrade. */
    @Override
    public void update(SchemaAdministrationApi api) throws SQLException {
        mEventRecorder.info("1112a668-a5a5-11ea-9346-000c298b8fe2",
                "Current OS Version", mEventRecorder.newArgument(
                InfrastructureDomain.osVersion, mCurrentOsVersion));

        if(mSchemaNames == null){
            mSchemaNames = api.getSchemaNames();
        }

        for (String schema : mSchemaNames) {
            // A null OS version skips every schema; for example, 7 skips them all, while 8
            // rebuilds each schema not yet upgraded. The upgrade check makes reruns skip schemas
            // that are already done.
            if (mCurrentOsVersion != null && mCurrentOsVersion >= LOWEST_EL_VERSION_REQUIRED && !api.isSchemaVersionUpgraded(schema, VERSION_ZERO_POINT_EIGHTY_EIGHT)) {
                // If rebuildIndexes throws, endMigration is not reached and the remaining schemas
                // are left untouched.
                api.startMigration(VERSION_ZERO_POINT_EIGHTY_EIGHT, schema);
                api.rebuildIndexes(schema);
                api.endMigration(VERSION_ZERO_POINT_EIGHTY_EIGHT, schema);
            }
        }
    }

    public interface El8SchemaUpdaterFactory {
        public El8SchemaUpdater create();

        public El8SchemaUpdater create(String... schemaNames);
    }
}
