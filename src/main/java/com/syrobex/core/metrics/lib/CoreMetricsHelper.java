package com.syrobex.core.metrics.lib;

import com.google.common.base.Optional;
import com.syrobex.common.utilities.lib.CommonStructures.TogglablePortConfiguration;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;

import java.io.File;
import java.util.EnumSet;
import java.util.Map;

public interface CoreMetricsHelper {

    /**
     * Outcome of updating a DBMS exporter queries file.
     */
    public enum DbmsExporterQueriesOutcome {

        Deleted, FailedToDelete,

        Created, FailedToCreate,

        Updated, FailedToUpdate,

        /**
         * Unchanged and Unconfigured both count as not modified, and so do the failure outcomes.
         */
        Unchanged, Unconfigured;

        private static final EnumSet<DbmsExporterQueriesOutcome> MODIFIED_OUTCOMES =
            EnumSet.of(Created, Updated, Deleted);

        public boolean wasModified() {
            return MODIFIED_OUTCOMES.contains(this);
        }
    }

    /**
     * The queries file is present only for outcomes that leave a file on disk: Created, Updated
     * and Unchanged.
     */
    public interface DbmsExporterQueriesResult {

        public DbmsExporterQueriesOutcome outcome();

        public Optional<File> queriesFile();
    }

    /**
     * File name for the PostgreSQL exporter queries template.
     */
    public static final String DEFAULT_PG_EXPORTER_TEMPLATE_RESOURCE = "atlas_pg_exporter_template.yaml";

    /**
     * Start the metrics acceptor if the configuration allows it.
     * 
     * @param acceptor The server to start.
     * @param monitoringPort The configuration of the underlying server.
     * 
     * @return {@code true} when the server was effectively started.
     */
    public boolean startMetricsAcceptor(
            SimpleHttpMetricsAcceptor acceptor,
            Optional<TogglablePortConfiguration> monitoringPort);

    /**
     * Retrieve the application (i.e. global) labels.
     * 
     * @return The application labels mapped to their respective values.
     */
    public Map<String, String> applicationLabels();

    /**
     * Update the queries (SQL) for the exporter of the specified DBMS.
     * 
     * @param dbms The configuration of the DBMS to update.
     * 
     * @return The result of the update operation.
     */
    public DbmsExporterQueriesResult updatePgExporterQueries(DbmsConfiguration dbms);
}
