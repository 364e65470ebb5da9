package com.syrobex.core.ipc.lib;

import com.google.inject.Injector;
import com.syrobex.core.utilities.lib.BindingRegistrar;

/**
 * Builds and deploys verticles from the bound modules.
 */
public interface VerticleDeploymentHelper extends BindingRegistrar {
    /**
     * Deploy verticles based on the modules that are installed.
     */
    public void deploy(Injector injector);
}
