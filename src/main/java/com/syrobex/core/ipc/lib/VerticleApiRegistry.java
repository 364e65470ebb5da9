package com.syrobex.core.ipc.lib;

/**
 * Used to keep track of which protocols and command mappings are valid for a particular verticle.
 */
public interface VerticleApiRegistry extends BaseApiRegistry {
    /**
     * Adding the same class again keeps one entry and rebuilds its protocol.
     */
    void add(Class<? extends VerticleApi> verticleApi);
}
