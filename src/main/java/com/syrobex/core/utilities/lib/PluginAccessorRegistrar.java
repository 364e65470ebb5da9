/*
 * Guice type listener that adds every injected PluginRegistryAccessor to the PluginRegistry. For
 * each matching type Guice encounters, it registers an injection listener holding a registry
 * provider. After an instance's members are injected, that listener registers the accessor under
 * its module class.
 */
package com.syrobex.core.utilities.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Provider;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

class PluginAccessorRegistrar extends AbstractMatcher<TypeLiteral<?>> implements TypeListener {

    @Override
    public boolean matches(TypeLiteral<?> type) {
        // Subtypes match too, since the raw type is tested with isAssignableFrom.
        return PluginRegistry.PluginRegistryAccessor.class.isAssignableFrom(type.getRawType());
    }

    @Override
    public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
        // Guards against calls that did not go through the matcher passed to bindListener.
        if (!matches(type)) {
            return;
        }

        // The encounter produces a Provider, we keep it, but it can only be used once injection happens.
        encounter.register(new PluginAccessorInjectionListener(encounter.getProvider(PluginRegistry.class)));
    }

    private static final class PluginAccessorInjectionListener implements InjectionListener<Object> {

        private final Provider<PluginRegistry> mRegistry;

        private PluginAccessorInjectionListener(Provider<PluginRegistry> registry) {
            mRegistry = Preconditions.checkNotNull(registry);
        }

        @Override
        public void afterInjection(Object injectee) {
            if (injectee instanceof PluginRegistry.PluginRegistryAccessor) {
                PluginRegistry.PluginRegistryAccessor accessor = (PluginRegistry.PluginRegistryAccessor) injectee;
                // get() runs once per injected instance; the registry is bound as a singleton, so
                // all accessors end up in one registry keyed by their module class.
                mRegistry.get().register(accessor.getModuleClass(), accessor);
            }
        }
    }
}
