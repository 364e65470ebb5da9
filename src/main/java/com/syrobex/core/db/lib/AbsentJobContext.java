/*
 * Guice binding annotation, retained at runtime and allowed only on parameters, which marks an
 * injection point so it resolves to its own binding.
 */
package com.syrobex.core.db.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface AbsentJobContext {}
