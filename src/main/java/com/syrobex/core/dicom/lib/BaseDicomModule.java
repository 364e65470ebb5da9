/*
 * Guice module that binds the shared DICOM building blocks to their default implementations, so
 * any module installing it gets the tag path collector, the device and AE builders, a factory for
 * response writers and the logging association listener.
 */
package com.syrobex.core.dicom.lib;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;

import org.dcm4che2.net.AssociationListener;

/**
 * A module for other dicom modules. It declares base dicom common interfaces.
 */
public class BaseDicomModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(TagPathCollector.class).to(TagPathCollectorImpl.class);
        bind(ServiceDeviceBuilder.class).to(ServiceDeviceBuilderImpl.class);
        bind(ConnectorAeBuilder.class).to(ConnectorAeBuilderImpl.class);
        // The response writer needs an association, a context id and a request known only per
        // call, so it is made through an assisted-inject factory instead of being bound directly.
        install(new FactoryModuleBuilder().implement(DimseRspWriter.class, DimseRspWriterImpl.class)
                .build(DimseRspWriter.DimseRspWriterFactory.class));
        // Keyed by the binding annotation, so injecting a plain AssociationListener does not
        // resolve to this logger.
        bind(AssociationListener.class).annotatedWith(LoggerAssociationListenerImpl.LoggerAssociationListener.class).to(LoggerAssociationListenerImpl.class);
    }

}
