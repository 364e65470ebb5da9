package com.syrobex.core.db.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Injectable annotation containing annotation of the implementation that provides a Database instance.
 */
@BindingAnnotation
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseJobContext {
    /**
     * @return The annotation used by the implementation class provided by this context.
     */
    Class<? extends Annotation> value();
}
