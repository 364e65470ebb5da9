package com.syrobex.core.metrics.lib;

import static com.google.common.base.Charsets.UTF_8;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.syrobex.core.metrics.lib.CoreMetricsHelper.DbmsExporterQueriesOutcome.Created;
import static com.syrobex.core.metrics.lib.CoreMetricsHelper.DbmsExporterQueriesOutcome.Deleted;
import static com.syrobex.core.metrics.lib.CoreMetricsHelper.DbmsExporterQueriesOutcome.FailedToCreate;
import static com.syrobex.core.metrics.lib.CoreMetricsHelper.DbmsExporterQueriesOutcome.FailedToDelete;
import static com.syrobex.core.metrics.lib.CoreMetricsHelper.DbmsExporterQueriesOutcome.FailedToUpdate;
import static com.syrobex.core.metrics.lib.CoreMetricsHelper.DbmsExporterQueriesOutcome.Unchanged;
import static com.syrobex.core.metrics.lib.CoreMetricsHelper.DbmsExporterQueriesOutcome.Unconfigured;
import static com.syrobex.core.metrics.lib.CoreMetricsHelper.DbmsExporterQueriesOutcome.Updated;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.AtlasVersion;
import com.syrobex.common.utilities.lib.CommonStructures.PortConfiguration;
import com.syrobex.common.utilities.lib.CommonStructures.TogglablePortConfiguration;
import com.syrobex.common.utilities.lib.LocalDirectoryHost;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.AtlasBootstrap;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.ConfigurationBootstrap;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseApplicationConfiguration;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.ipc.lib.AddressBindException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;

/**
 * Starts the metrics acceptor, builds the global metric labels, and keeps each DBMS's exporter
 * queries file in step with the template under the etc folder.
 */
class CoreMetricsHelperImpl implements CoreMetricsHelper {

    /**
     * Label wherein populate Atlas version.
     */
    private static final String VERSION_LABEL = "app_version";

    /**
     * Label wherein populate the ATLAS UUID.
     */
    private static final String ATLAS_ID_LABEL = "atlas_id";

    /**
     * Label wherein populate the PACS.
     */
    private static final String PACS_LABEL = "pacs";

    /**
     * Label wherein populate the monitoring host UUID.
     */
    private static final String ATLAS_HOST_ID_LABEL = "atlas_host_id";

    /**
     * Label wherein populate the optional monitoring host label.
     */
    private static final String ATLAS_HOST_LABEL = "atlas_host_label";

    /**
     * Label wherein populate the target entity UUID.
     */
    private static final String ATLAS_ENTITY_ID_LABEL = "atlas_entity_id";

    /**
     * Label wherein populate the target entity class.
     */
    private static final String ATLAS_ENTITY_CLASS_LABEL = "atlas_entity_class";

    /**
     * Regex wherein labels are injected.
     */
    private static final String PG_EXPORTER_PLACEHOLDER = "/\\* \\$pg_exporter_labels \\*/";

    /**
     * Labels to add to the PostgreSQL exporter queries.
     *
     * The entity ID and class will immediately precede this list.
     */
    private static final List<String> PG_EXPORTER_LABELS =
            Lists.newArrayList(
                    VERSION_LABEL,
                    ATLAS_ID_LABEL,
                    PACS_LABEL,
                    ATLAS_HOST_ID_LABEL,
                    ATLAS_HOST_LABEL);

    /**
     * Suffix to PostgreSQL exporter queries files.
     */
    private static final String PG_EXPORTER_QUERIES_SUFFIX = "_queries.yaml";

    /**
     * Prefix to PostgreSQL exporter queries files.
     */
    private static final String PG_EXPORTER_QUERIES_PREFIX = "atlas_";

    /**
     * Folder under the IRAD etc folder wherein lie the exporters configurations.
     */
    private static final String DBMS_EXPORTER_FOLDER = "dbms_exporter";

    /**
     * Folder under the DBMS exporter folder wherein live the configurations of specific DBMs.
     *
     * Configuration files are named after the target UUID.
     */
    private static final String CONF_FOLDER = "conf";

    /**
     * Folder under the DBMS exporter folder wherein live the exporter templates.
     *
     * Templates are provided to create new configurations with core values like labels.
     */
    private static final String TEMPLATES_FOLDER = "templates";

    /**
     * Immutable result. An absent file is always explicit and never null.
     */
    private static final class DbmsExporterQueriesResultImpl implements DbmsExporterQueriesResult {

        private final DbmsExporterQueriesOutcome mOutcome;
        private final Optional<File> mFile;

        /**
         * Instantiate a new result.
         *
         * @param outcome The outcome of the operation.
         */
        private DbmsExporterQueriesResultImpl(DbmsExporterQueriesOutcome outcome) {
            this(outcome, Optional.absent());
        }

        /**
         * Instantiate a new result.
         *
         * @param outcome The outcome of the operation.
         * @param queriesFile The queries file, when one is available.
         */
        private DbmsExporterQueriesResultImpl(DbmsExporterQueriesOutcome outcome, Optional<File> queriesFile) {
            mOutcome = checkNotNull(outcome);
            mFile = checkNotNull(queriesFile);
        }

        @Override
        public DbmsExporterQueriesOutcome outcome() {
            return mOutcome;
        }

        @Override
        public Optional<File> queriesFile() {
            return mFile;
        }
    }

    private final BaseApplicationConfiguration mThisApplication;
    private final UUID mLocalHost;
    private final ConfigurationBootstrap mBootstrap;
    private final AtlasVersion mAtlasVersion;
    private final AtlasBootstrap mAtlasBootstrap;
    private final ResourceBundle mResources;
    private final SystemPropertiesHelper mSystemHelper;
    private final EventRecorder mEventRecorder;

    @Inject
    CoreMetricsHelperImpl(
            @ThisApplication BaseApplicationConfiguration thisApplication,
            @LocalDirectoryHost UUID localHost,
            @ThisApplication ConfigurationBootstrap bootstrap,
            @ThisApplication AtlasVersion atlasVersion,
            @ThisApplication AtlasBootstrap atlasBootstrap,
            @ResourceBundleBuilder.CommonResources ResourceBundle defaultResources,
            SystemPropertiesHelper systemHelper,
            EventRecorderFactory eventRecorderFactory) {

        mThisApplication = checkNotNull(thisApplication);
        mLocalHost = checkNotNull(localHost);
        mBootstrap = checkNotNull(bootstrap);
        mAtlasVersion = checkNotNull(atlasVersion);
        mAtlasBootstrap = checkNotNull(atlasBootstrap);
        mResources = checkNotNull(defaultResources);
        mSystemHelper = checkNotNull(systemHelper);

        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
    }

    @Override
    public boolean startMetricsAcceptor(
            SimpleHttpMetricsAcceptor acceptor,
            Optional<TogglablePortConfiguration> monitoringPort) {

        // The checks run in order and stop at the first one that fails. Each failure is logged and
        // returns false without touching the acceptor.
        if (!mBootstrap.getMonitoringConfiguration().hasConfigurationPath()) {
            mEventRecorder.info("01cbc067-b713-432b-aa4d-7c6cf36799a7", "No configuration path is "
                    + "available for the following bootstrap. Metrics acceptor will not be started:\n{1}",
                    mEventRecorder.newArgument(InfrastructureDomain.configuration, mBootstrap));
            return false;
        }

        if (!monitoringPort.isPresent()) {
            mEventRecorder.info("f51dbc84-70d3-4d67-ac1c-87279eb3c962", "No monitoring port "
                    + "configuration available. Metrics acceptor will not be started");
            return false;
        }

        TogglablePortConfiguration config = monitoringPort.get();
        Optional<Boolean> isDisabled = config.getOptionalIsDisabled();
        // An absent disabled flag counts as enabled.
        if (isDisabled.isPresent() && isDisabled.get()) {
            mEventRecorder.info("11578980-c564-4154-8643-1c6515eb8f03", "Monitoring port is "
                    + "configured as disabled. Metrics acceptor will not be started:\n{1}",
                    mEventRecorder.newArgument(InfrastructureDomain.configuration, config));
            return false;
        }

        Optional<PortConfiguration> ports = config.getOptionalPorts();
        if (!ports.isPresent()) {
            mEventRecorder.warn("56e3e452-7a81-44d4-80e7-85ea843ca025", "Monitoring port is "
                    + "not configured with a suitable port range. Metrics acceptor will not be started:\n"
                    + "{1}",
                    mEventRecorder.newArgument(InfrastructureDomain.configuration, config));
            return false;
        }

        try {
            acceptor.start(ports.get());
        } catch (AddressBindException e) {
            mEventRecorder.error("faa7e1f2-2590-4e7d-94af-56fc68a4edf6", e, "Unable to start"
                    + " metrics acceptor using the following configuration:\n{1}",
                    mEventRecorder.newArgument(InfrastructureDomain.configuration, config));
            return false;
        }

        return true;
    }

    @Override
    public Map<String, String> applicationLabels() {
        // A TreeMap keeps the labels sorted by name, so iteration order is stable.
        Map<String, String> labels = new TreeMap<>();

        labels.put(VERSION_LABEL, mAtlasVersion.getLabel());

        labels.put(ATLAS_ID_LABEL, mAtlasBootstrap.getAtlasIdUuid().toString());

        // The pacs and host labels are left out entirely when they are absent, rather than stored
        // as empty.
        Optional<String> atlasLabel = mAtlasBootstrap.getOptionalAtlasLabel();
        if (atlasLabel.isPresent()) {
            labels.put(PACS_LABEL, atlasLabel.get());
        }

        labels.put(ATLAS_HOST_ID_LABEL, mLocalHost.toString());

        Optional<String> hostLabel = mBootstrap.getMonitoringConfiguration().getOptionalHostLabel();
        if (hostLabel.isPresent()) {
            labels.put(ATLAS_HOST_LABEL, hostLabel.get());
        }

        labels.put(ATLAS_ENTITY_ID_LABEL, mThisApplication.getApplicationUuid().toString());

        String className = mThisApplication.getClassName();
        int dot = className.lastIndexOf('.');
        // Keeps only the simple class name. For "a.b.Foo" the dot is at index 3, so "Foo" is kept.
        // With no dot, or a dot as the last character such as "a.b.", the full name is kept.
        String shortClassName = (dot < 0) || dot >= (className.length() - 1)
                ? className
                : className.substring(dot + 1, className.length());
        labels.put(ATLAS_ENTITY_CLASS_LABEL, shortClassName);

        return labels;
    }

    @Override
    public DbmsExporterQueriesResult updatePgExporterQueries(DbmsConfiguration dbms) {
        if (!mBootstrap.getMonitoringConfiguration().hasConfigurationPath()) {
            mEventRecorder.warn("ec18d610-f0a2-4768-9023-ef6054ae63b3", "No monitoring integration "
                    + "path is configured. Exporter queries will not be modified");
            // The check is repeated here because this entry point can be called without
            // startMetricsAcceptor having run.
            return new DbmsExporterQueriesResultImpl(Unconfigured);
        }

        UUID id = dbms.getBaseDbmsConfig().getDbmsUuid();
        Optional<String> confPath = exporterPath(CONF_FOLDER);
        if (!confPath.isPresent()) {
            mEventRecorder.warn("bb622225-4965-4d6e-9600-b789cadf858a", "No dbms exporter path "
                    + "is available. Exporter queries for entity {1} will not be modified",
                    mEventRecorder.newArgument(InfrastructureDomain.dbms, id));
            return new DbmsExporterQueriesResultImpl(Unconfigured);
        }

        Optional<String> queries = generatePgExporterQueries(
                id,
                dbms.getBaseDbmsConfig().getAbstractName());

        File queriesFile = new File(confPath.get(), PG_EXPORTER_QUERIES_PREFIX + id
                + PG_EXPORTER_QUERIES_SUFFIX);
        // An absent template means queries are unwanted, so any existing file is removed.
        if (!queries.isPresent()) {
            if (!queriesFile.exists()) {
                mEventRecorder.info("b38ba9ed-9995-49a9-81cc-777e2b280789", "Unwanted exporter "
                        + "queries for entity {1} do not exist. Nothing to do",
                        mEventRecorder.newArgument(InfrastructureDomain.dbms, id));
                // A missing file is reported as Deleted, not Unchanged, so callers see the desired
                // absent state.
                return new DbmsExporterQueriesResultImpl(Deleted);
            }

            // File.delete returns false on failure instead of throwing.
            if (queriesFile.delete()) {
                mEventRecorder.info("66f62c46-0be9-4b4c-8b9d-aced8dbd7694", "Unwanted exporter "
                        + "queries for entity {1} have been deleted",
                        mEventRecorder.newArgument(InfrastructureDomain.dbms, id));
                return new DbmsExporterQueriesResultImpl(Deleted);
            }

            mEventRecorder.info("4d43a698-7a75-4f9e-ae3f-5c2248c0d84e", "Failed to delete unwanted"
                    + " exporter queries for entity {1}",
                    mEventRecorder.newArgument(InfrastructureDomain.dbms, id));
            return new DbmsExporterQueriesResultImpl(FailedToDelete);
        }

        if (!queriesFile.exists()) {
            return writeQueries(id, queries, queriesFile, Created, FailedToCreate);
        }

        // An unreadable file comes back as an empty string and has already been deleted. Generated
        // queries are never empty, because they always contain the entity labels, so the file is
        // rewritten as Updated.
        String existingQueries = readQueries(queriesFile);
        if (existingQueries.equals(queries.get())) {
            mEventRecorder.info("61e2f78c-9cb0-4c90-b742-794c071eefb2", "Exporter queries for entity"
                    + " {1} exist and match the latest template. Nothing to do",
                    mEventRecorder.newArgument(InfrastructureDomain.dbms, id));
            return new DbmsExporterQueriesResultImpl(Unchanged, Optional.of(queriesFile));
        }

        return writeQueries(id, queries, queriesFile, Updated, FailedToUpdate);
    }

    /**
     * Retrieve the requested exporter path from under the IRAD etc folder.
     *
     * @param child The name of the sub-folder to return under the exporter folder.
     *
     * @return The path of the requested sub-folder when available.
     */
    private Optional<String> exporterPath(String child) {
        File parent = mResources.getFolder(mSystemHelper.getSyrobexEtcFolder());
        File path = new File(parent, DBMS_EXPORTER_FOLDER);
        // Both the exporter folder and the child folder must already exist. Nothing is created
        // here.
        if (path.isDirectory()) {
            File childPath = new File(path, child);
            if (childPath.isDirectory()) {
                return Optional.of(childPath.getAbsolutePath());
            }
        }

        return Optional.absent();
    }

    /**
     * Generate PostgreSQL exporter queries for the specified entity.
     *
     * They are generated by using the existing queries template and injecting
     * the labels for the target entity.
     *
     * @param entityId The target entity ID.
     * @param entityClass The target entity class.
     *
     * @return The newly generated queries when available.
     */
    private Optional<String> generatePgExporterQueries(UUID entityId, String entityClass) {
        Optional<String> template = template();
        if (!template.isPresent()) {
            return Optional.absent();
        }

        // Produces SQL select items such as 'id' as atlas_entity_id, 'Class' as
        // atlas_entity_class, followed by one item per present application label. Values are
        // quoted, with embedded apostrophes doubled.
        StringBuilder builder = new StringBuilder()
                .append('\'').append(entityId).append("' as ").append(ATLAS_ENTITY_ID_LABEL)
                .append(", '").append(entityClass.replace("'", "''")).append("' as ").append(ATLAS_ENTITY_CLASS_LABEL);
        // The entity ID and class labels from applicationLabels are not used here. The DBMS's own
        // ID and name take their place at the front.
        Map<String, String> applicationLabels = applicationLabels();
        PG_EXPORTER_LABELS.forEach(l -> appendLabel(builder, l, applicationLabels));

        String labels = builder.toString();
        // The builder always holds the entity items, so the empty branch never applies. A trailing
        // comma is added so the template can place further select items after the placeholder.
        return Optional.of(template.get().replaceAll(
                PG_EXPORTER_PLACEHOLDER,
                Matcher.quoteReplacement(labels.isEmpty() ? "" : labels + ",")));
    }

    /**
     * Retrieve the template yaml queries ready for population.
     *
     * @return The existing template when available.
     */
    private Optional<String> template() {
        Optional<String> templatePath = exporterPath(TEMPLATES_FOLDER);
        if (!templatePath.isPresent()) {
            return Optional.absent();
        }

        File template = new File(templatePath.get(),
                DEFAULT_PG_EXPORTER_TEMPLATE_RESOURCE);
        if (!template.exists()) {
            return Optional.absent();
        }

        byte[] content;
        try {
            content = Files.readAllBytes(template.toPath());
        } catch (IOException e) {
            mEventRecorder.error("03f19c2d-a4a4-4f08-b6e6-9ce95c8aca81", e, "Failed to read yaml "
                    + "queries template from {1}",
                    mEventRecorder.newArgument(InfrastructureDomain.file, template.getAbsolutePath()));
            return Optional.absent();
        }

        // An empty template file is treated the same as a missing one.
        return Optional.fromNullable(Strings.emptyToNull(new String(content, UTF_8)));
    }

    /**
     * Append a label to the given string builder.
     *
     * @param builder The builder to append the label to.
     * @param label The label to append.
     * @param labels The mapping of the application labels.
     *
     * @return The builder you passed. Convenience.
     */
    private static StringBuilder appendLabel(
            StringBuilder builder,
            String label,
            Map<String, String> labels) {

        // Labels missing from the map, such as an absent pacs or host label, are skipped rather
        // than emitted as empty values.
        String value = labels.get(label);
        if (value == null) {
            return builder;
        }

        return builder
                .append(", '").append(value.replace("'", "''")).append("' as ").append(label);
    }

    /**
     * Read the content of the given queries file when possible.
     *
     * @param queriesFile The file to read.
     *
     * @return The content, or an empty string when the read fails.
     */
    private String readQueries(File queriesFile) {
        byte[] content;
        try {
            content = Files.readAllBytes(queriesFile.toPath());
        } catch (IOException e) {
            mEventRecorder.error("64a5a1a7-f542-4545-8a12-09f1fd71fef2", e, "Failed to read "
                    + "existing dbms exporter queries from {1}",
                    mEventRecorder.newArgument(InfrastructureDomain.file, queriesFile.getAbsolutePath()));

            // The unreadable file is removed so the next write starts fresh. A failure to delete
            // is only logged.
            if (!queriesFile.delete()) {
                mEventRecorder.warn("9d5ea59a-c43e-46e0-be80-ddbb75fbf29e", "Failed to remove "
                        + "unreadable dbms exporter queries from {1}",
                        mEventRecorder.newArgument(InfrastructureDomain.file, queriesFile.getAbsolutePath()));
            }

            // The empty string is a sentinel meaning the read failed. The caller then compares it
            // against the generated queries.
            return "";
        }

        return new String(content, UTF_8);
    }

    /**
     * Write the given text to the given file and emit documentation of the operation.
     *
     * @param id The ID of the target entity.
     * @param content The queries to write.
     * @param file The file to write to.
     * @param success The outcome to use in case of success.
     * @param failure The outcome to use in case of failure.
     *
     * @return The outcome of the operation.
     */
    private DbmsExporterQueriesResultImpl writeQueries(
            UUID id,
            Optional<String> content,
            File file,
            DbmsExporterQueriesOutcome success,
            DbmsExporterQueriesOutcome failure) {
        try {
            // Files.write creates the file or truncates an existing one before writing.
            Files.write(file.toPath(), content.get().getBytes(UTF_8));
        } catch (IOException e) {
            mEventRecorder.error("71e992e8-1542-479e-85f9-5b084b3e594d", e, "Failed to write"
                    + " dbms exporter queries to {1}",
                    mEventRecorder.newArgument(InfrastructureDomain.file, file.getAbsolutePath()));
            return new DbmsExporterQueriesResultImpl(failure);
        }

        mEventRecorder.info("67aac49b-16ae-4263-9f62-923b0e101491", "Written dbms"
                + " exporter queries for entity {1} to {2}",
                mEventRecorder.newArgument(InfrastructureDomain.dbms, id),
                mEventRecorder.newArgument(InfrastructureDomain.file, file.getAbsolutePath()));
        return new DbmsExporterQueriesResultImpl(success, Optional.of(file));
    }
}
