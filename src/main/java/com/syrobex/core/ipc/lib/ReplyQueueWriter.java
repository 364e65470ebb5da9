/*
 * Contract for sending an invocation's outcomes back: results or exceptions, each marked final or
 * intermediate, plus a void result. The nested factory creates writers, plain or simple-response,
 * from an invocation channel event.
 */
package com.syrobex.core.ipc.lib;

import com.google.protobuf.Message;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationChannelEvent;

public interface ReplyQueueWriter<R extends Message> {

    void writeFinalResult(@SuppressWarnings("squid:S3065") R result);

    void writeResult(@SuppressWarnings("squid:S3065") R result, boolean sendFinalMsg);

    void writeVoidResult();

    void writeFinalException(Exception exception);

    void writeException(Exception exception, boolean sendFinalMsg);

    @SuppressWarnings("unchecked")
    static <T extends Message> ReplyQueueWriter<T> unsafeCast(ReplyQueueWriter<?> writer) {
        return (ReplyQueueWriter<T>) writer;
    }

    interface ReplyQueueWriterFactory {

        ReplyQueueWriter newWriter(ServiceInvocationChannelEvent event);

        ReplyQueueWriter newSimpleResponseWriter(ServiceInvocationChannelEvent event);

    }

}
