package com.syrobex.core.db.lib;

import com.syrobex.core.db.lib.DbStructures.DataSourceProperties;

import java.lang.annotation.Annotation;
import java.util.UUID;

/**
 * Interface for classes that can provide data source properties for a DBMS.
 */
public interface DbmsPropertiesProvider {

    /**
     * Returns DBMS data source properties for a DBMS if available.
     * 
     * @param dbmsUuid
     *            DBMS UUID
     * @param annotationType
     *            annotation type
     * @param type
     *            database type
     * @return DBMS data source properties
     * @throws DatabaseException
     *             if an error occurs
     */
    DataSourceProperties getDataSourceProperties(UUID dbmsUuid, Class<? extends Annotation> annotationType, Class<? extends Database> type)
            throws DatabaseException;
}
