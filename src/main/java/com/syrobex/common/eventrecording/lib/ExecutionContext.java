package com.syrobex.common.eventrecording.lib;

import java.util.UUID;

/**
 * The context of one thread: its id, the process id and the thread itself.
 */
public interface ExecutionContext {

    UUID getId();

    /**
     * The same for the contexts of all threads of one process.
     */
    int getPid();

    Thread getThread();
}
