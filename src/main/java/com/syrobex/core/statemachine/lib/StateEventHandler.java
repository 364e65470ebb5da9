package com.syrobex.core.statemachine.lib;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime-retained, documented annotation that names a state for event handling, with an optional
 * event provider name and drawing styles.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface StateEventHandler {

   String state();

   String eventProvider() default "";

   DrawingStyle[] style() default {};

}
