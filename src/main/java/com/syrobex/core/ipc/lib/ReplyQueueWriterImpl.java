/*
 * Sends the results and exceptions of one service invocation back over the invocation event's
 * channel. Each write builds CommandMetadata from the event's request info through Protobufs,
 * picking final or intermediate metadata by the sendFinalMsg flag. It then wraps that metadata and
 * the message in a fresh response bundle from the event and writes it through the helper. The
 * final variants simply pass true.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.SimpleResponse;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationChannelEvent;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;

class ReplyQueueWriterImpl<R extends Message> implements ReplyQueueWriter<R> {

    private final ServiceInvocationChannelEvent mEvent;

    private final Protobufs mProtobufs;
    private final IpcHelper mHelper;

    @AssistedInject
    ReplyQueueWriterImpl(@Assisted ServiceInvocationChannelEvent event,
                         Protobufs protobufs,
                         IpcHelper helper) {

        mEvent = Preconditions.checkNotNull(event);
        mProtobufs = Preconditions.checkNotNull(protobufs);
        mHelper = Preconditions.checkNotNull(helper);
    }

    @Override
    public void writeFinalResult(R result) {
        writeResult(result, true);
    }

    @Override
    public void writeResult(R result, boolean sendFinalMsg) {
        CommandMetadata metadata = getSuccessCommandMetaData(result, sendFinalMsg);
        writeResponse(metadata, result);
    }

    @Override
    public void writeVoidResult() {
        // A void result is sent as final success metadata typed by the SimpleResponse descriptor,
        // with no message body.
        CommandMetadata metadata = mProtobufs.newFinalSuccessMetadata(mEvent.getRequestInfo(),
                SimpleResponse.getDescriptor());
        writeResponse(metadata, null);
    }

    @Override
    public void writeFinalException(Exception exception) {
        writeException(exception, true);
    }

    @Override
    public void writeException(Exception exception, boolean sendFinalMsg) {
        CommandMetadata metadata = getFailureCommandMetaData(exception, sendFinalMsg);
        // Failure responses carry no message body; the exception goes only into the metadata that
        // Protobufs builds.
        writeResponse(metadata, null);
    }

    /**
     * Each write makes a new bundle from the event holding exactly one response.
     */
    private void writeResponse(CommandMetadata metadata, R message) {
        ServiceInvocationResponseBundle responseBundle = mEvent.newResponseBundle()
                .attachResponse(new ProtobufAndMetadata(metadata, message));
        // The event's current channel is fetched on every write rather than stored at
        // construction.
        mHelper.writeWithThrowingListener(mEvent.getCurrentChannel(), responseBundle);

    }

    private CommandMetadata getFailureCommandMetaData(Exception exception, boolean sendFinalMsg) {
        if (sendFinalMsg) {
            return mProtobufs.newFailureMetadata(mEvent.getRequestInfo(), exception);
        } else {
            return mProtobufs.newIntermediateFailureMetadata(mEvent.getRequestInfo(), exception);
        }
    }

    private CommandMetadata getSuccessCommandMetaData(R result, boolean sendFinalMsg) {
        if (sendFinalMsg) {
            return mProtobufs.newFinalSuccessMetadata(mEvent.getRequestInfo(), result);
        } else {
            return mProtobufs.newIntermediateSuccessMetadata(mEvent.getRequestInfo(), result);
        }
    }

}
