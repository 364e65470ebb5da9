/*
 * Runtime method annotation naming a transition's source and destination states by name.
 */
package com.syrobex.core.statemachine.lib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Transition
{
   String from();

   String to();

   DrawingStyle[] style() default {};
}
