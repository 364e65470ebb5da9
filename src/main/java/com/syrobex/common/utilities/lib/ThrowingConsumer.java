package com.syrobex.common.utilities.lib;

/**
 * A consumer that may throw a checked exception.
 */
@FunctionalInterface
public interface ThrowingConsumer<T> {

    /**
     * Declares Exception itself, so callers must catch or declare Exception, unlike
     * java.util.function.Consumer.
     */
    void accept(T value) throws Exception;
}
