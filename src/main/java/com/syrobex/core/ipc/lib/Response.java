package com.syrobex.core.ipc.lib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the response type of a method, with an optional generic type argument.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Response {

    /**
     * The declared response class. genericType defaults to Class.class, which stands for no type
     * argument.
     */
    Class<?> value();

    Class<?> genericType() default Class.class;

}
