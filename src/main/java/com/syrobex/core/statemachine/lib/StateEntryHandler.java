package com.syrobex.core.statemachine.lib;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime-retained, documented annotation that names a state for entry handling, with optional
 * drawing styles.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface StateEntryHandler {

   String state();

   DrawingStyle[] style() default {};

}
