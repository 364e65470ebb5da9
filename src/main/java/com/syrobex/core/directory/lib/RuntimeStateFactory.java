package com.syrobex.core.directory.lib;

import com.google.protobuf.Message;

/**
 * A factory used to create the runtime states of an application. Application developers should
 * create their own factories to define the runtime state of that application.
 * <br><br>
 * A runtime state defines all essential information about the running state of an application.
 * Processor can leverage this information to perform appropriate management actions.
 * <br>
 * These runtime states are stored in Runtime State Directories and the information here is accessible by
 * all application on the platform.
 *
 * @param <T> extends {@link Message} for creating runtime state protobuf
 * @see RuntimeStateProvider
 * @see SimpleRuntimeStateFactory
 */
public interface RuntimeStateFactory<T extends Message> {

    /**
     * Creates and returns a runtime state of an application.
     *
     * @return a runtime state of an application
     */
    T newRuntimeState();
}
