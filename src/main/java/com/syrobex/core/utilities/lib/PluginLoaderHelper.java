/*
 * Contract for loading Guice plugin modules by name and for choosing the binding annotation tied
 * to a module class; CoreUtilitiesModule binds it to PluginLoaderHelperImpl. Its loading and
 * annotation lookups report failure as LoadPluginModuleException.
 */
package com.syrobex.core.utilities.lib;

import com.google.inject.Module;

import java.lang.annotation.Annotation;
import java.util.Map;

public interface PluginLoaderHelper {

    enum PluginContext {
        Application, Script;
    }

    public <D extends Module> D loadPluginModule(String moduleName)
        throws LoadPluginModuleException;

    public <D extends Module> D loadPluginModule(String moduleName, Object... e)
        throws LoadPluginModuleException;

    public Class<? extends Annotation> getBindKeyAnnotation(
            Class<?> moduleClass, Class<? extends Annotation> defaultAnnotation)
            throws LoadPluginModuleException;

    Class<? extends Annotation> pickAnnotation(
			String className,
			Map<Class<? extends Module>, Class<? extends Annotation>> definedAnnotationsByModuleClass);
}
