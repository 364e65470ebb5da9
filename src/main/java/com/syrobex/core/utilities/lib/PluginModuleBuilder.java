/*
 * Builds a Guice private module for each plugin that publishes one PluginRegistryAccessor under
 * the plugin's annotation. Inside the private module the module class and the annotation are bound
 * as instances, and Guice injects them, along with an Injector, into AccessorImpl. Only the
 * annotated accessor is exposed, so the Class bindings of different plugins never clash in the
 * enclosing injector.
 */
package com.syrobex.core.utilities.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.PrivateModule;
import com.google.inject.TypeLiteral;

import java.lang.annotation.Annotation;

/**
 * A Guice PrivateModule for registering an accessor for a plugin.
 * <p/>
 * This guice module will register an accessor for the given plugin using an
 * accessor interface - {@link PluginRegistry.PluginRegistryAccessor}. The
 * accessor is bound using the provided @annotation and the provided @module name
 * <p/>
 * The injector for the given plugin that will be returned by the accessor, is
 * the injector from the owning class.
 */
public class PluginModuleBuilder
{

    private static final class AccessorImpl implements PluginRegistry.PluginRegistryAccessor
    {

        private final Injector mInjector;
        private final Class<? extends Module> mModule;
        private final Class<? extends Annotation> mAnnotation;

        /**
         * Only Guice constructs this, through the private bindings; the constructor is private,
         * and the unused warning is suppressed because no code calls it directly.
         */
        @SuppressWarnings("unused")
        @Inject
        private AccessorImpl(Injector injector, Class<? extends Module> module, Class<? extends Annotation> annotation)
        {
            super();
            mInjector = Preconditions.checkNotNull(injector);
            mModule = Preconditions.checkNotNull(module);
            mAnnotation = Preconditions.checkNotNull(annotation);
        }

        @Override
        public Class<? extends Annotation> getAnnotation()
        {
            return mAnnotation;
        }

        @Override
        public Class<? extends Module> getModuleClass()
        {
            return mModule;
        }

        @Override
        public <T> T getInstance(Class<T> type)
        {
            return mInjector.getInstance(type);
        }

        @Override
        public <T> T getInstance(Key<T> type)
        {
            return mInjector.getInstance(type);
        }

        /**
         * Qualifies the lookup with the plugin annotation, so getNamedInstance(Foo.class) resolves
         * Key.get(Foo.class, annotation).
         */
        @Override
        public <T> T getNamedInstance(Class<T> type)
        {
            return getInstance(Key.get(type, mAnnotation));
        }

        @Override
        public <T> T getNamedInstance(TypeLiteral<T> type)
        {
            return getInstance(Key.get(type, mAnnotation));
        }
    }

    private static final class PluginAccessorModule extends PrivateModule
    {
        private final Class<? extends Module> mModule;
        private final Class<? extends Annotation> mAnnotation;

        private PluginAccessorModule(Class<? extends Module> module, Class<? extends Annotation> annotation)
        {
            super();
            mModule = Preconditions.checkNotNull(module);
            mAnnotation = Preconditions.checkNotNull(annotation);
        }

        @Override
        protected void configure()
        {
            // As an eager singleton, the accessor is created once, when the injector is built, not
            // on first request.
            bind(PluginRegistry.PluginRegistryAccessor.class).annotatedWith(mAnnotation).to(AccessorImpl.class).asEagerSingleton();
            bind(new TypeLiteral<Class<? extends Module>>()
            {
            }).toInstance(mModule);
            bind(new TypeLiteral<Class<? extends Annotation>>()
            {
            }).toInstance(mAnnotation);
            // Exposing only the annotated key keeps both Class bindings private, and using
            // different annotations lets several plugin modules coexist in one injector.
            expose(PluginRegistry.PluginRegistryAccessor.class).annotatedWith(mAnnotation);
        }
    }

    private PluginModuleBuilder()
    {
        super();
    }

    /**
     * A null module or annotation is rejected at once with NullPointerException from checkNotNull.
     */
    public static Module newPluginAccessorModule(Class<? extends Module> module, Class<? extends Annotation> annotation)
    {
        return new PluginAccessorModule(module, annotation);
    }

}
