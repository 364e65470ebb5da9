/*
 * Holds accessors in a concurrent map keyed by module class, so registration and lookup may happen
 * from several threads. The String overloads resolve the name to a class and delegate.
 */
package com.syrobex.core.utilities.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.MapMaker;
import com.google.inject.Inject;
import com.google.inject.Module;
import com.syrobex.common.utilities.lib.CommonStaticUtilities;

import java.util.concurrent.ConcurrentMap;

class PluginRegistryImpl implements PluginRegistry
{

    private final ConcurrentMap<Class<? extends Module>, PluginRegistry.PluginRegistryAccessor> mAccessors;

    @Inject
    PluginRegistryImpl()
    {
        super();
        // concurrencyLevel 4 sizes the map's internal partitioning for about four concurrent
        // writers; it does not limit how many threads may call.
        mAccessors = new MapMaker().concurrencyLevel(4).makeMap();
    }

    @Override
    public PluginRegistry.PluginRegistryAccessor getAccessor(Class<? extends Module> module)
    {
        // For an unregistered module the map returns null, which checkNotNull turns into a
        // NullPointerException; call isModuleRegistered first to avoid it.
        return Preconditions.checkNotNull(mAccessors.get(module));
    }

    @Override
    public PluginRegistry.PluginRegistryAccessor getAccessor(String moduleClass)
    {
        return getAccessor(CommonStaticUtilities.<Module>loadClass(moduleClass));
    }

    @Override
    public PluginRegistry.PluginRegistryAccessor register(Class<? extends Module> module, PluginRegistry.PluginRegistryAccessor accessor)
    {
        // Replaces any existing accessor and returns the previous one, or null on the first
        // registration.
        return mAccessors.put(module, accessor);
    }

    @Override
    public boolean isModuleRegistered(Class<? extends Module> module)
    {
        return mAccessors.containsKey(module);
    }

    @Override
    public boolean isModuleRegistered(String moduleClass)
    {
        return isModuleRegistered(CommonStaticUtilities.<Module>loadClass(moduleClass));
    }

    @Override
    public int size()
    {
        return mAccessors.size();
    }

}
