package com.syrobex.core.db.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.sql.SQLException;

/**
 * {@link Database} over the public schema of a DBMS, where the functions shared by all schemas live.
 */
public interface PublicDatabase extends Database {

    /**
     * Administration of the public schema.
     */
    interface PublicDatabaseAdministration extends SchemaAdministrationApi {

        /**
         * Installs the shared database functions.
         */
        void createSharedFunctions() throws SQLException;
    }

    /**
     * Guice binding annotation that selects the schema ResourceBundle provided by
     * PublicDatabaseResourceModule.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface PublicSchemaResource {
    }
}
