package com.syrobex.core.scheduling.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A Factory that creates JobResultProviders of the provided type
 *
 */
public interface JobResultProviderFactory<T extends JobResultProvider<?, ?>> {

    /**
     * Get a JobResultProvider that offers the underlying runtime exceptions when Job invocation fails.
     *
     * @param jobFuture the Future that represents the job execution
     *
     * @return T an instance of the provides subtype
     */
    T newJobResultProvider( final JobFuture jobFuture );


    /**
     * {@link BindingAnnotation} that can be applied to a field(variable) to bind it to an {@link JobResultProviderFactory} implementation
     *
     * <pre>
     * {@literal
      @Inject
      @JobResultProviderRegistry
      JobResultProviderFactory<MyProvider> registry;
      }
     * </pre>
     *
     */
    @Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface JobResultProviderRegistry { }

}
