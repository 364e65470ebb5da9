/*
 * Runtime class annotation listing the states that the spec builder turns into nodes.
 */
package com.syrobex.core.statemachine.lib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface States
{
   State[] states();
}
