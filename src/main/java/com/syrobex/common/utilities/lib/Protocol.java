package com.syrobex.common.utilities.lib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the protocol a service API belongs to.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Protocol {

    /**
     * The annotation is retained at run time, so the protocol can be read by reflection.
     */
    ProtocolName value();
}
