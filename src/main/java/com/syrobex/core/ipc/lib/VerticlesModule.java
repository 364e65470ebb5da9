/*
 * Guice module that resolves requests for the builder interface to its implementation class.
 */
package com.syrobex.core.ipc.lib;

import com.google.inject.AbstractModule;

public class VerticlesModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(VerticleDeploymentHelperBuilder.class).to(VerticleDeploymentHelperBuilderImpl.class);
    }

}
