/*
 * Closes one EventExecutorGroup; the nested factory lets Guice assisted inject build a closer for
 * a given group.
 */
package com.syrobex.core.utilities.lib;

import io.netty.util.concurrent.EventExecutorGroup;

public interface EventExecutorGroupCloser {

    /**
     * Attempt to execute the shutdown.
     */
    public void close();

    public static interface EventExecutorGroupCloserFactory {

        public EventExecutorGroupCloser newCloser(EventExecutorGroup eventExecutorGroup);
    }
}
