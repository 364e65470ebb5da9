/*
 * Declares a registry that maps plugin module classes to accessors, which expose the plugin's
 * injector lookups along with its module class and binding annotation.
 */
package com.syrobex.core.utilities.lib;

import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;

import java.lang.annotation.Annotation;

/**
 * A registry of loaded plugin accessors.
 */
public interface PluginRegistry
{
    public interface PluginRegistryAccessor
    {
        Class<? extends Annotation> getAnnotation();

        Class<? extends Module> getModuleClass();

        <T> T getInstance(Class<T> type);

        <T> T getInstance(Key<T> type);

        <T> T getNamedInstance(Class<T> type);

        <T> T getNamedInstance(TypeLiteral<T> type);
    }

    PluginRegistryAccessor getAccessor(Class<? extends Module> module);

    /**
     * The String overloads take a class name and resolve it to a class before the lookup.
     */
    PluginRegistryAccessor getAccessor(String moduleClass);

    PluginRegistryAccessor register(Class<? extends Module> module, PluginRegistry.PluginRegistryAccessor accessor);

    boolean isModuleRegistered(Class<? extends Module> module);

    boolean isModuleRegistered(String moduleClass);

    int size();

}
