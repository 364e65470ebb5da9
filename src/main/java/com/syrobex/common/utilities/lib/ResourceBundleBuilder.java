package com.syrobex.common.utilities.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Collects the locations and resources of a ResourceBundle.
 */
public interface ResourceBundleBuilder {

    /**
     * Binding annotation for the bundle of the resources every application shares.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface CommonResources {}

    /**
     * The first folder added is the base under which the bundle's folders lie.
     */
    ResourceBundleBuilder addFolderLocation(String folder);

    /**
     * The named properties file is optional; if it is absent, the bundle returns null for it.
     */
    ResourceBundleBuilder addUnversionedProperties(String name);

    ResourceBundleBuilder addVersionedTextResource(String name);

    /**
     * Builds from everything added so far; adding more and building again is allowed.
     */
    ResourceBundle build();
}
