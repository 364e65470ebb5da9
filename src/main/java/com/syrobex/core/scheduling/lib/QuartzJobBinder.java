/*
 * Fluent registrar: every binding method returns a QuartzJobBinder for chaining, and
 * registerBindings, inherited from BindingRegistrar, applies the collected bindings to an
 * injector. Jobs can be bound by class, by annotation type or instance, by Guice Key, or as a
 * binding type mapped to a separate implementation class. bindProvider registers a result provider
 * class, and JobSubmitterImpl's error message points here when no factory exists for one.
 */
package com.syrobex.core.scheduling.lib;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.syrobex.core.utilities.lib.BindingRegistrar;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.quartz.Job;

public interface QuartzJobBinder extends BindingRegistrar {

    /**
     * Runtime-retained parameter annotations; the optional string value defaults to empty.
     */
    @Target( ElementType.PARAMETER )
    @Retention( RetentionPolicy.RUNTIME )
    @interface TriggerMapKey {
        String value() default "";
    }

    @Target( ElementType.PARAMETER )
    @Retention( RetentionPolicy.RUNTIME )
    @interface JobMapKey {
        String value() default "";
    }

    QuartzJobBinder bind( Class<? extends Job> job );

    QuartzJobBinder bindAnnotated( Class<? extends Job> job, Class <? extends Annotation> annotationType );

    QuartzJobBinder bindAnnotated( Class<? extends Job> job, Annotation annotationKey );

    QuartzJobBinder bind( Key<? extends Job> job );

    QuartzJobBinder bind( Class<? extends Job> bindingType, Class<?> job );

    QuartzJobBinder bindAnnotated( Class<? extends Job> bindingType, Class<? extends Annotation> annotationType,
                                   Class<?> job );

    QuartzJobBinder bindAnnotated( Class<? extends Job> bindingType, Annotation annotation, Class<?> job );

    QuartzJobBinder bindProvider( Class<? extends JobResultProvider<?, ?>> resultProviderClass );

    QuartzJobBinder with( Module... bindings );

    QuartzJobBinder ignoreDuplicateJobs();

    @Override
    Injector registerBindings( Injector injector );
}
