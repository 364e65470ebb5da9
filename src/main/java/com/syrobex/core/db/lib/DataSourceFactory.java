/*
 * Builds an AnnotatedDataSource for a service from its data-source and connection properties and
 * invocator annotation, or throws DataSourceNotConfigurableException.
 */
package com.syrobex.core.db.lib;

import java.lang.annotation.Annotation;
import java.util.UUID;

public interface DataSourceFactory {

    AnnotatedDataSource newDataSource(UUID serviceId, DbStructures.DataSourceProperties datasourceProperties,
            Class<? extends Annotation> annotation, DbStructures.ConnectionProperties connectionProperties)
            throws DataSourceNotConfigurableException;
}
