/*
 * Runtime-retained state description: name, parent, optional init substate (empty by default),
 * event classes and signal names to defer, and drawing styles.
 */
package com.syrobex.core.statemachine.lib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface State {

   String name();

   String parent();

   String init() default "";

   Class<?>[] deferEvents() default {};

   String[] deferSignals() default {};

   DrawingStyle[] style() default {};

}
