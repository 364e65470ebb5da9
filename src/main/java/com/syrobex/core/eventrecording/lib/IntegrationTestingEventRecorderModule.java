/*
 * Configures Guice for integration tests: binds the YAML provider, the log layout, an
 * assisted-inject factory for event recorders and the resource-bundle helpers, and provides one
 * singleton logback LoggerContext. That provider uses the bound layout, the application UUID and
 * the common resource bundle to write every logged event to a file specific to this test and run.
 * It works on the global SLF4J logger context, so getting it replaces whatever logback
 * configuration was active.
 */
package com.syrobex.core.eventrecording.lib;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.LayoutBase;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonResourcesProvider;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ResourceBundleBuilderImpl;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;
import com.syrobex.common.utilities.lib.ThisApplication;

import java.io.File;
import java.util.UUID;

import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * This module enables the developer to view the logs for integration tests.
 */
public class IntegrationTestingEventRecorderModule extends AbstractModule {
    private static final String APPENDER_NAME = "file";

    /**
     * Used both as the run directory prefix and as the log file's base name.
     */
    private final String mTestName;

    /**
     * @param testName the name of the test that uses this module.
     */
    public IntegrationTestingEventRecorderModule(String testName) {
        mTestName = Preconditions.checkNotNull(testName);
    }

    @Override
    protected void configure() {
        // The layout bound here is the one injected into getLoggerContext for the file appender.
        bind(Yaml.class).toProvider(HumanReadableEntryProvider.class);
        bind(new TypeLiteral<LayoutBase<ILoggingEvent>>() {}).to(RecordedEventLayout.class);
        install(new FactoryModuleBuilder().implement(EventRecorder.class, EventRecorderImpl.class)
                .build(EventRecorderFactory.class));
        bind(ResourceBundleBuilder.class).to(ResourceBundleBuilderImpl.class);
        bind(ResourceBundle.class).annotatedWith(ResourceBundleBuilder.CommonResources.class)
                .toProvider(CommonResourcesProvider.class);
        bind(SystemPropertiesHelper.class);
    }

    @Provides
    @Singleton
    LoggerContext getLoggerContext(LayoutBase<ILoggingEvent> layout, @ThisApplication UUID appUuid,
            @ResourceBundleBuilder.CommonResources ResourceBundle resourceBundle,
            SystemPropertiesHelper systemPropertiesHelper) {
        // The cast requires logback to be the SLF4J binding; otherwise it throws
        // ClassCastException. The reset below then removes all earlier appenders, so only the file
        // appender stays attached.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        // Create file appender so that the developer can view the logs.
        loggerContext.reset();
        FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
        fileAppender.setContext(loggerContext);
        fileAppender.setName(APPENDER_NAME);
        fileAppender.setLayout(layout);
        fileAppender.setAppend(true);
        fileAppender.setFile(generateFilename(resourceBundle.getFolder(systemPropertiesHelper.getBaseLogFolder())
                .getAbsolutePath(), mTestName, appUuid, ".log"));
        // Start only after every setter, since a logback appender drops events until it is
        // started.
        fileAppender.start();

        Logger rootLogger = loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);
        rootLogger.addAppender(fileAppender);
        // ALL lets the root logger pass every event through to the file.
        rootLogger.setLevel(Level.ALL);

        return loggerContext;
    }

    /**
     * With basePath "/logs", appName "T" and UUID u, this gives "/logs/T-u/T.log", so each run
     * gets its own folder.
     */
    private static String generateFilename(String basePath, String appName, UUID appId, String extension) {
        return Joiner.on(File.separatorChar).join(basePath, appName + "-" + appId, appName + extension);
    }
}
