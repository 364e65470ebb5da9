/*
 * Guice wiring for event recording. YAML output comes from HumanReadableEntryProvider, the logging
 * layout is RecordedEventLayout, and EventRecorder instances are made through an assisted factory.
 * It also supplies one shared logback context whose root logger writes every event to standard
 * error through that layout.
 */
package com.syrobex.core.eventrecording.lib;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.LayoutBase;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;

import org.yaml.snakeyaml.Yaml;

/**
 *
 * SystemLog event recording module binder
 *
 */
public class BaseEventRecorderModule
    extends AbstractModule
{
    private static final String APPENDER_TARGET = "System.err";
    private static final String APPENDER_NAME = "console";

    @Override
    protected void configure()
    {
        bind( Yaml.class ).toProvider( HumanReadableEntryProvider.class );

        // The anonymous TypeLiteral subclass keeps the generic argument ILoggingEvent at runtime,
        // which a plain class literal cannot express.
        bind( new TypeLiteral<LayoutBase<ILoggingEvent>>()
        {
            // Nothing extra here
        } ).to( RecordedEventLayout.class );

        // FactoryModuleBuilder generates the EventRecorderFactory implementation. Its methods
        // construct EventRecorderImpl and pass the factory arguments to that class's assisted
        // parameters.
        install( new FactoryModuleBuilder()
        //@formatter:off
            .implement(  EventRecorder.class, EventRecorderImpl.class )
            .build( EventRecorderFactory.class )
        //@formatter:on
        );
    }

    /**
     * Provides a logger context whose root logger writes all events to standard error using the given layout.
     */
    @Provides
    @Singleton
    LoggerContext getLoggerContext( final LayoutBase<ILoggingEvent> layout )
    {
        LoggerContext logContext = new LoggerContext();
        ConsoleAppender<ILoggingEvent> appender = new ConsoleAppender<ILoggingEvent>();
        appender.setContext( logContext );
        appender.setName( APPENDER_NAME );
        appender.setLayout( layout );
        appender.setTarget( APPENDER_TARGET );
        // The appender is started only after its context, name, layout and target are set. A
        // logback appender that has not been started writes no events.
        appender.start();

        Logger rootLogger = logContext.getLogger( Logger.ROOT_LOGGER_NAME );
        rootLogger.addAppender( appender );
        // Level.ALL lets the root logger pass events of every level, so this logger drops nothing
        // by level.
        rootLogger.setLevel( Level.ALL );
        return logContext;
    }

}
