/*
 * Fluent builder: each registration method returns the builder so calls can chain, and build()
 * produces the ServiceApiRegistry.
 */
package com.syrobex.core.ipc.lib;

import com.google.protobuf.Message;

import java.util.Map;

public interface ServiceApiRegistryBuilder {
    ServiceApiRegistryBuilder registerAsyncJobFactories(Map<Class<? extends Message>,
            Class<?>> asyncCommands);

    ServiceApiRegistryBuilder add(Class<? extends ServiceApi> classForScanning);

    ServiceApiRegistry build();
}
