/*
 * Runtime-retained annotation with a required init name and optional drawing styles, readable
 * through reflection.
 */
package com.syrobex.core.statemachine.lib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InitialState {

   String init();

   DrawingStyle[] style() default {};

}
