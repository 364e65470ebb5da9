/*
 * Contract for building a Guice Module: bind maps DatabaseApi types to implementations, and bindDb
 * maps Database types, then requires choosing default or custom connection properties before
 * returning to the builder for build.
 */
package com.syrobex.core.db.lib;

import com.google.inject.Module;

public interface DatabaseImplementationModuleBuilder {

    public interface DatabaseBinder {

        public DatabaseImplementationModuleBuilder withCustomProperties(
                DbStructures.ConnectionProperties... databaseConnectionPropertyRegistrar);

        public DatabaseImplementationModuleBuilder withDefaultProperties();
    }

    <T extends DatabaseApi> DatabaseImplementationModuleBuilder bind(Class<T> api, Class<? extends T> impl);

    <T extends Database> DatabaseBinder bindDb(Class<T> api, Class<? extends T> impl);
    
    Module build();
}
