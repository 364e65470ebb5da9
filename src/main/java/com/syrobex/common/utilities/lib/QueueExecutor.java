package com.syrobex.common.utilities.lib;

import java.util.concurrent.Executor;

/**
 * An executor that runs the Identifiable tasks sharing an id one after another, in the order
 * they were handed to it.
 */
public interface QueueExecutor extends Executor {

    /**
     * A task that names the queue it runs in.
     */
    interface Identifiable extends Runnable {

        /**
         * Tasks whose ids are the same share a queue and run in the order they were handed in.
         */
        Object getId();
    }
}
