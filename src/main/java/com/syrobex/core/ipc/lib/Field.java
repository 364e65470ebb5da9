package com.syrobex.core.ipc.lib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is used to annotate a function parameter that is part of a fieldset.
 * 
 * 
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
	/**
	 * Name of the fieldset entry that the annotated parameter supplies.
	 */
	String value();
}
