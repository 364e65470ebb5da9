package com.syrobex.core.directory.lib;

import com.google.common.base.Preconditions;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.ApplicationBootstrap;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseApplicationConfiguration;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.io.IOException;

/**
 * This module provides a default bootstrapping for the standard runtime monitor. The caller must supply a
 * class object that represents the application; the expectation is this will be the startup class of the application.
 * <br/><br/>
 * This module expects to receive the bootstrap message on <code>stdin</code>. This module exports a {@link ApplicationBootstrap}
 * which can be used to access this object.
 */
public class RuntimeMonitorBootstrapModule extends AbstractModule {

    /**
     * The class is compared by its fully qualified name with the class name carried in the
     * bootstrap message.
     */
    private final Class<?> mOwnerClass;
    private final EventRecorder mRecorder;

    public RuntimeMonitorBootstrapModule(Class<?> ownerClass, EventRecorderFactory factory) {
        mOwnerClass = ownerClass;
        // The recorder is made once per module; it is used while the bootstrap is loaded, after
        // construction.
        mRecorder = factory.newEventRecorder(getClass());
    }

    @Override
    protected void configure() {
    }

    /**
     * Singleton because stdin can be read only once: a second parse would find the stream already
     * consumed.
     */
    @Provides
    @Singleton
    @ThisApplication
    ApplicationBootstrap loadBootstrap() throws IOException {
        // This blocks until the whole message is read from stdin, and throws IOException if it
        // cannot be parsed.
        var bootstrap = ApplicationBootstrap.parseFrom(System.in);
        var intendedClass = bootstrap.getApplicationConfiguration().getClassName();
        // The bootstrap is logged before the class check so that a mismatched message still shows
        // up in the event record.
        mRecorder
            .tag(InfoGranularity.minutia)
            .info(
                "507234de-159b-4dd5-9bcf-dc8610b2e575",
                "Bootstrap for application '{1}' loaded from stdin: {2}",
                mRecorder.newArgument(InfrastructureDomain.applicationName, mOwnerClass),
                mRecorder.newArgument(InfrastructureDomain.configuration, bootstrap)
            );
        // This fails startup with an IllegalStateException when the message names a different
        // class than the owner passed to the constructor.
        Preconditions.checkState(
            intendedClass.equals(mOwnerClass.getName()),
            "Supplied bootstrap message is intended for class '" + intendedClass + "' but received by class '" +
                mOwnerClass.getName() + "'"
        );
        return bootstrap;
    }

    /**
     * Not a singleton, but every call reads from the same singleton bootstrap, so all callers see
     * the same configuration.
     */
    @Provides
    @ThisApplication
    BaseApplicationConfiguration get(@ThisApplication ApplicationBootstrap bootstrap) {
        return bootstrap.getApplicationConfiguration();
    }
}
