/*
 * Returns the DatabaseFactory registered for an API class, or null when none is registered. The
 * unchecked cast holds only if each map entry's factory produces its key's type.
 */
package com.syrobex.core.db.lib;

import com.google.inject.Inject;

import java.util.Map;

public class DatabaseFactoryRegistry {

    private final Map<Class<? extends DatabaseApi>, DatabaseFactory<?>> mFactories;

    @Inject
    DatabaseFactoryRegistry(Map<Class<? extends DatabaseApi>, DatabaseFactory<?>> factories) {
        mFactories = factories;
    }

    @SuppressWarnings("unchecked") // We know it is casted correctly
    public <T extends DatabaseApi> DatabaseFactory<T> getFactory(Class<T> type) {
        return (DatabaseFactory<T>) mFactories.get(type);
    }
}
