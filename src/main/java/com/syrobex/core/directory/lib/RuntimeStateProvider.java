package com.syrobex.core.directory.lib;

import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.protobuf.Message;

/**
 * Provider of runtime state of an application. When provide is called and injector is set,
 * newly created runtime state information that reflects the current runtime state of the application
 * will be returned.
 * @see RuntimeStateFactory
 */
public interface RuntimeStateProvider extends Provider<Message> {

    /**
     * Associates a new injector with the current RuntimeStateProvider. A subsequent call to
     * {@link Provider#get()} will use the newly set injector to create runtime state based on the state of
     * the running application.
     *
     * @param newInjector the new injector to be used the creation of runtime state
     * @return true if the newInjector is different and has been used in the processor instance
     */
    boolean replaceInjector(Injector newInjector);
}
