/*
 * Guice binding annotation for the default Thread.UncaughtExceptionHandler, which
 * CoreUtilitiesModule binds to DefaultUncaughtExceptionHandlerImpl.
 */
package com.syrobex.core.utilities.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target( { ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultUncaughtExceptionHandler {

}
