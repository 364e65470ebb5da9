/*
 * Guice wiring for event recording. It binds the MDC as a singleton, per-thread holders for
 * traceable entities and execution contexts, assisted-inject factories for traceable entities and
 * application contexts, and the emitter argument factory. asPrivateModule installs the same
 * bindings but exposes only the MDC, the traceable entity factory and the argument factory to the
 * enclosing injector; the other bindings stay private to it.
 */
package com.syrobex.core.eventrecording.lib;

import com.google.inject.AbstractModule;
import com.google.inject.PrivateModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.syrobex.common.eventrecording.lib.ApplicationContext;
import com.syrobex.common.eventrecording.lib.ApplicationContextFactory;
import com.syrobex.core.eventrecording.lib.EmitterArgumentFactory;
import com.syrobex.common.eventrecording.lib.EventRecordingMdc;
import com.syrobex.common.eventrecording.lib.ExecutionContext;
import com.syrobex.common.eventrecording.lib.TraceableEntity;
import com.syrobex.common.eventrecording.lib.TraceableEntityFactory;

public class EventRecordingToolsModule extends AbstractModule {

    @Override
    protected void configure() {
        // With explicit bindings required, Guice builds nothing that is not bound, so types
        // injected into these implementations but not bound here, such as IdGenerator and the
        // @ProcessId int, must be bound elsewhere in the injector.
        binder().requireExplicitBindings();
        binder().disableCircularProxies();
        bind(EventRecordingMdc.class).in(Singleton.class);
        bind(new TypeLiteral<ThreadLocal<TraceableEntity>>() {
        });
        bind(ExecutionContext.class).to(ExecutionContextImpl.class);
        bind(new TypeLiteral<ThreadLocal<ExecutionContext>>() {
        }).toProvider(ExecutionContextProvider.class);
        install(new FactoryModuleBuilder().implement(TraceableEntity.class, TraceableEntityImpl.class).build(
                TraceableEntityFactory.class));
        install(new FactoryModuleBuilder().implement(ApplicationContext.class, ApplicationContextImpl.class).build(
                ApplicationContextFactory.class));
        bind(EmitterArgumentFactory.class).to(EmitterArgumentFactoryImpl.class).in(Singleton.class);
    }

    public static PrivateModule asPrivateModule() {
        return new PrivateModule() {
            @Override
            protected void configure() {
                install(new EventRecordingToolsModule());
                expose(EventRecordingMdc.class);
                expose(TraceableEntityFactory.class);
                expose(EmitterArgumentFactory.class);
            }
        };
    }
}
