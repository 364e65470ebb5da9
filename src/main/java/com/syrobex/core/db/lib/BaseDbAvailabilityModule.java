/*
 * Guice module that binds both availability-map interfaces to one DbmsAvailabilityMapImpl.
 */
package com.syrobex.core.db.lib;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class BaseDbAvailabilityModule extends AbstractModule {
    @Override
    protected void configure() {
        // Putting the concrete class in Singleton scope makes both linked bindings below resolve
        // to the same shared instance.
        bind(DbmsAvailabilityMapImpl.class).in(Singleton.class);
        bind(DbmsAvailabilityMap.class).to(DbmsAvailabilityMapImpl.class);
        bind(DbmsAvailabilityMapUpdater.class).to(DbmsAvailabilityMapImpl.class);
    }
}
