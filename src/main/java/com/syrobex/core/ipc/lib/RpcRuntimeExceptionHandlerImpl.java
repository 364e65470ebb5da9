/*
 * Turns an exception thrown during a service invocation into a failure reply attached to that
 * invocation's response bundle. newFailureReply asks the injected provider for a strategy on every
 * call and resolves it to its concrete type. It then builds failure metadata through Protobufs:
 * retriable with the strategy's delay, or non-retriable. The reply carries only metadata and a
 * null message body.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.GenericErrorHandlingStrategy;
import com.syrobex.common.utilities.lib.CommonStructures.LoadableMessage;
import com.syrobex.common.utilities.lib.CommonStructures.NoRetryHandlingStrategy;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.CommonStructures.RetryWithFixedDelayHandlingStrategy;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;

/**
 * Default mechanism for wrapping a runtime exception thrown while processing an invocation command.
 * 
 */
public class RpcRuntimeExceptionHandlerImpl implements RpcRuntimeExceptionHandler {

    /**
     * Builds the failure metadata from the request info and the exception.
     */
    private final Protobufs mProtobufs;

    /**
     * Read once per failure, so a late-bound strategy takes effect on each invocation.
     */
    private final Provider<GenericErrorHandlingStrategy> mErrorHandlingStrategy;

    @Inject
    public RpcRuntimeExceptionHandlerImpl(Protobufs protobufs, Provider<GenericErrorHandlingStrategy> errorHandlingStrategy) {
        mProtobufs = checkNotNull(protobufs);
        mErrorHandlingStrategy = checkNotNull(errorHandlingStrategy);
    }

    public ServiceInvocationResponseBundle newFailureReply(ServiceInvocationResponseBundle responseBundle, Throwable e) {
        // Taken from the invocation event, so the failure reply refers to the same request.
        RequestInfo requestInfo = responseBundle.getInvocationChannelEvent().getRequestInfo();
        GenericErrorHandlingStrategy strategy = mErrorHandlingStrategy.get();
        final CommandMetadata reply;
        try {
            reply = tryCreateCommandMetadata(requestInfo, strategy, e);
            // Null body: the failure is carried entirely by metadata, and the same bundle is
            // mutated and returned.
            responseBundle.attachResponse(new ProtobufAndMetadata(reply, (Message) null));
            return responseBundle;
        } catch (InvalidProtocolBufferException err) {
            // Resolving the generic strategy failed to parse; it is rethrown unchecked because the
            // interface method declares no checked exception.
            throw new IllegalStateException("Could not resolve this error handling strategy as a specific type: " + strategy, err);
        }
    }

    private CommandMetadata tryCreateCommandMetadata(RequestInfo requestInfo, GenericErrorHandlingStrategy strategy, Throwable e) throws InvalidProtocolBufferException {
        CommandMetadata reply;
        // resolve() turns the generic parent into its concrete strategy message, and only the two
        // types below are handled.
        LoadableMessage resolve = strategy.resolve();
        if (resolve instanceof RetryWithFixedDelayHandlingStrategy) {
            RetryWithFixedDelayHandlingStrategy retryHandler = ((RetryWithFixedDelayHandlingStrategy) resolve);
            // For example, a strategy with delayMillis 500 yields retriable failure metadata
            // carrying 500.
            reply = mProtobufs.newRetriableFailureMetadata(requestInfo, e, retryHandler.getDelayMillis());
        } else if (resolve instanceof NoRetryHandlingStrategy) {
            reply = mProtobufs.newFailureMetadata(requestInfo, e);
        } else {
            // Any other resolved type ends the call with IllegalStateException instead of
            // producing a reply.
            throw new IllegalStateException("Unknown error handling strategy type: " + resolve.getClass());
        }
        return reply;
    }
}
