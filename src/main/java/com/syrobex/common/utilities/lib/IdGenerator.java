package com.syrobex.common.utilities.lib;

import com.google.inject.Inject;

import java.util.UUID;

/**
 * Makes the ids of applications, execution contexts and traceable entities.
 */
public class IdGenerator {

    @Inject
    public IdGenerator() {
    }

    /**
     * Each call gives a new random version 4 UUID.
     */
    public UUID defaultRandomUuid() {
        return UUID.randomUUID();
    }
}
