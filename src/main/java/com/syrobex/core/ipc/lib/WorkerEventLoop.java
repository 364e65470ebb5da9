/*
 * Guice binding qualifier kept at runtime and allowed on fields, parameters and methods, so
 * bindings of the same type can be told apart at injection points.
 */
package com.syrobex.core.ipc.lib;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

@Target({ FIELD, PARAMETER, METHOD })
@Retention(RUNTIME)
@BindingAnnotation
public @interface WorkerEventLoop {

}
