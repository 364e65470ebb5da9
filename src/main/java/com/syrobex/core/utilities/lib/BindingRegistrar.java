package com.syrobex.core.utilities.lib;

import com.google.inject.Injector;

/**
 * Setup your {@link Injector} with the {@link com.google.inject.Module}s that you would like to register with
 * {@link #registerBindings(Injector)}.
 */
public interface BindingRegistrar {

    /**
     * Allow binding of your modules starting from the injector you get here
     *
     * @param injector
     *            Values can be injected from here
     * @return the {@link Injector} with all the {@link com.google.inject.Module}s that are to be registered.
     */
    public Injector registerBindings(Injector injector);
}
