/*
 * A do-nothing server logger with one shared instance, since the constructor is private; both
 * callbacks discard their arguments, so it fits wherever a logger is required but nothing should
 * be recorded.
 */
package com.syrobex.lib.hessian.io;

import com.syrobex.lib.serialization.server.SerializationServerLogger;

public class NullSerializationServerLogger implements SerializationServerLogger {
    public static final NullSerializationServerLogger INSTANCE = new NullSerializationServerLogger();

    private NullSerializationServerLogger() { }

    @Override
    public void logMethodInvocation(String methodName) {
        // do nothing
    }

    @Override
    public void logFault(String code, String message, Object detail) {
        // do nothing
    }
}
