package com.syrobex.core.metrics.lib;

import com.google.common.base.Optional;
import com.google.inject.BindingAnnotation;
import com.google.inject.Key;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.core.ipc.lib.AddressBindException;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An HTTP server that exposes the metrics of a registry to Prometheus.
 */
public interface SimpleHttpMetricsAcceptor {

    /**
     * Binding annotation for whether the acceptor listens on the local interface only.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface BindLocalMetricsInterface {}

    /**
     * Binding annotation for the registry whose metrics the acceptor exposes.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface MetricsAcceptorRegistry {}

    /**
     * Several acceptors can be bound side by side, each under its own binding annotation; look one
     * up with the same annotation class it was bound with.
     */
    static Key<SimpleHttpMetricsAcceptor> key(final Class<? extends Annotation> annotation) {
        return Key.get(SimpleHttpMetricsAcceptor.class, annotation);
    }

    /**
     * Listens on the first free port of the configuration.
     */
    SimpleHttpMetricsAcceptor start(CommonStructures.PortConfiguration portConfiguration) throws AddressBindException;

    /**
     * The port listened on, absent when not started.
     */
    Optional<Integer> getListeningPort();

    /**
     * Declares no checked exception and is not Closeable, so try-with-resources cannot close an
     * acceptor.
     */
    void close();
}
