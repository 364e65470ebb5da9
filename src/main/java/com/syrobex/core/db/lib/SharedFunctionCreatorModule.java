/*
 * Installs a Guice assisted-injection factory, so that
 * SharedDbmsOperationsFactory.newCreator(uuid) builds a SharedDbmsOperationsCreator with the UUID
 * assisted and every other dependency injected.
 */
package com.syrobex.core.db.lib;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;

public class SharedFunctionCreatorModule extends AbstractModule {
    @Override
    protected void configure() {
      install(
          new FactoryModuleBuilder()
              .implement(SharedDbmsOperationsCreator.class, SharedDbmsOperationsCreator.class)
              .build(SharedDbmsOperationsCreator.SharedDbmsOperationsFactory.class)
      );
    }
}
