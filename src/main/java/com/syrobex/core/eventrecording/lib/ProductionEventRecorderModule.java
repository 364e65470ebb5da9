/*
 * Sets up the Guice bindings for production event recording and builds the single logback
 * LoggerContext, which writes events to rolling, gzip-compressed files. configure binds the YAML
 * provider, the layout, the recorder factory and the utility types. getLogger builds a
 * TimeBasedRollingPolicy, the disk-space-aware triggering policy and a RollingFileAppender, and
 * links them to each other and to the context. It then starts them and attaches the appender to
 * the root logger.
 */
package com.syrobex.core.eventrecording.lib;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.LayoutBase;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedFileNamingAndTriggeringPolicy;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.rolling.helper.CompressionMode;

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
import com.syrobex.common.utilities.lib.CommonScriptUtilities;
import com.syrobex.common.utilities.lib.CommonScriptUtilitiesImpl;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ResourceBundleBuilderImpl;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.common.utilities.lib.ThisApplicationName;

import java.io.File;
import java.util.UUID;

import org.yaml.snakeyaml.Yaml;

public class ProductionEventRecorderModule extends AbstractModule {
    /**
     * The date token ends at the hour and a literal 0000 follows, so archives are named per hour;
     * the .gz ending makes logback choose gzip compression, which getLogger checks.
     */
    private static final String LOG_FILE_NAME_SUFFIX = "-%d{yyyy-MM-dd_HH}0000.log.gz";
    /**
     * Max history for the rolling policy; SpaceRemainingAndTimeBasedRollingPolicy halves it while
     * disk usage is above its threshold, and it must stay above 1 or that policy's start fails.
     */
    static final int MAX_HISTORY_HOURS = 240;
    private static final String APPENDER_NAME = "file";

    @Override
    protected void configure() {
        bind(Yaml.class).toProvider(HumanReadableEntryProvider.class);
        bind(new TypeLiteral<LayoutBase<ILoggingEvent>>() {}).to(RecordedEventLayout.class);
        // Assisted inject: EventRecorderFactory methods return EventRecorderImpl instances,
        // combining the factory call's arguments with injected dependencies.
        install(new FactoryModuleBuilder().implement(EventRecorder.class, EventRecorderImpl.class).build(
                EventRecorderFactory.class));
        bind(SpaceRemainingAndTimeBasedRollingPolicy.class);
        bind(CommonScriptUtilities.class).to(CommonScriptUtilitiesImpl.class);
        bind(ResourceBundleBuilder.class).to(ResourceBundleBuilderImpl.class);
        bind(ResourceBundle.class).annotatedWith(ResourceBundleBuilder.CommonResources.class)
                .toProvider(CommonResourcesProvider.class);
        bind(SystemPropertiesHelper.class);
    }

    /**
     * Singleton, so every injection point in one injector shares this context and its single file
     * appender.
     */
    @Provides
    @Singleton
    LoggerContext getLogger(final LayoutBase<ILoggingEvent> layout, final SpaceRemainingAndTimeBasedRollingPolicy spaceTimeRollingPolicy,
            @ThisApplication final UUID appUuid, @ThisApplicationName final String applicationName,
            @ResourceBundleBuilder.CommonResources ResourceBundle resources, final SystemPropertiesHelper helper) {
        final LoggerContext loggerContext = new LoggerContext();

        // The same object acts as the appender's triggering policy and as the rolling policy's
        // naming policy, so both links below point to one instance.
        final TimeBasedFileNamingAndTriggeringPolicy<ILoggingEvent> triggeringPolicy = spaceTimeRollingPolicy;
        final TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
        // Archive path: base log folder, then appName-uuid directory, then appName followed by the
        // hourly date suffix and .log.gz.
        rollingPolicy.setFileNamePattern(
                generateFilename(resources.getFolder(helper.getBaseLogFolder()).getAbsolutePath(), applicationName, appUuid, LOG_FILE_NAME_SUFFIX));
        rollingPolicy.setMaxHistory(MAX_HISTORY_HOURS);
        rollingPolicy.setContext(loggerContext);
        // Must be set before the triggering policy starts, because its start reads the rolling
        // policy's file name pattern, compression mode and max history.
        triggeringPolicy.setTimeBasedRollingPolicy(rollingPolicy);
        triggeringPolicy.setContext(loggerContext);

        final RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<ILoggingEvent>();
        appender.setContext(loggerContext);

        // Do NOT use RollingFileAppender in prudent mode
        /*
         * Prudent mode is extremely useful for log files which are being written to and shared in an NFS file system.
         * Unfortunately there are two disadvantages:
         * 1. It is incompatible with file compression. So all logs will not be compressed.
         * 2. File truncation is not allowed in prudent mode. That is we cannot ask the appender to remove old log files
         * because they exceed the max history requested by the policy.
         */
        appender.setPrudent(false);

        appender.setName(APPENDER_NAME);
        appender.setLayout(layout);
        // The active file, appName.log, sits in the same directory as its archives.
        appender.setFile(generateFilename(resources.getFolder(helper.getBaseLogFolder()).getAbsolutePath(), applicationName, appUuid, ".log"));
        // The rolling policy needs its parent appender and its naming policy before start, so all
        // links are set before any start call.
        rollingPolicy.setParent(appender);
        rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(triggeringPolicy);

        appender.setRollingPolicy(rollingPolicy);
        appender.setTriggeringPolicy(triggeringPolicy);

        // Components start only after wiring is complete;
        // SpaceRemainingAndTimeBasedRollingPolicy.start does nothing once it has started, so a
        // second start call has no effect.
        rollingPolicy.start();
        appender.start();
        triggeringPolicy.start();
        final Logger rootLogger = loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);
        rootLogger.addAppender(appender);
        // ALL means the root logger drops no event by level.
        rootLogger.setLevel(Level.ALL);
        // Runs after start, when logback has derived the compression mode from the pattern suffix;
        // any other mode fails the provider.
        Preconditions.checkArgument(rollingPolicy.getCompressionMode().equals(CompressionMode.GZ),
                "Compression mode is expected to be GZIP but was %s", rollingPolicy.getCompressionMode());
        return loggerContext;
    }

    /**
     * @param basePath basic log folder to be utilized
     * @param appName application name to be utilized
     * @param extension extension required for the generated file
     */
    private static String generateFilename(final String basePath, final String appName, final UUID appId, final String extension) {
        // The file name is wrapped in an array to fill Joiner's varargs; for example, base /logs,
        // name svc and extension .log give /logs/svc-<uuid>/svc.log.
        return Joiner.on(File.separatorChar).join(basePath, appName + "-" + appId,
                new Object[] { appName + extension });
    }
}
