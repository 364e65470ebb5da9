/*
 * Serves incoming RPC commands on the service side. Each call filters out messages that do not
 * open a request stream and methods whose response control is not an RpcReplyFuture. It then looks
 * up the registered Java method for the protobuf command, maps the command to call arguments, and
 * builds a service API instance bound to a new response bundle. The method is invoked reflectively
 * and its return value unwrapped, blocking on a future if needed. The result is attached to the
 * bundle with final-success metadata, or any failure along the way is attached as failure metadata
 * with no payload.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Message;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.BaseError;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.CommonStructures.StreamControl;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.MethodInfo;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.RpcCommandMapper;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationChannelEvent;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class RpcCommandHandlerImpl implements RpcCommandHandler {

    /**
     * Keyed by the interface that declares the invoked method, so one factory serves every method
     * of that ServiceApi.
     */
    private final Map<Class<? extends ServiceApi>, ServiceApiFactory<?>> mImplementations;
    private final ServiceApiRegistry mRegistry;
    private final Protobufs mProtoUtils;
    private final EventRecorder mEventRecorder;
    private final RpcRuntimeExceptionHandler mRpcRuntimeExceptionHandler;

    @Inject
    RpcCommandHandlerImpl(Map<Class<? extends ServiceApi>, ServiceApiFactory<?>> implementations,
                          ServiceApiRegistry registry,
                          Protobufs protobufs,
                          EventRecorderFactory factory,
                          RpcRuntimeExceptionHandler rpcExceptionHandler) {
        mImplementations = checkNotNull(implementations);
        mRegistry = checkNotNull(registry);
        mProtoUtils = checkNotNull(protobufs);
        mEventRecorder = factory.newEventRecorder(getClass());
        mRpcRuntimeExceptionHandler = checkNotNull(rpcExceptionHandler);
    }

    /**
     * Returns absent for anything but a stream-opening message and for methods with a response
     * control other than RpcReplyFuture; otherwise it always returns a bundle, holding either a
     * success or a failure reply.
     */
    @Override
    public Optional<ServiceInvocationResponseBundle> handleRequest(ServiceInvocationChannelEvent event) {
        RequestInfo requestInfo = event.getMessageEvent().getMetadata().getRequest();
        // Only the start message of a request is dispatched; later messages on the same stream are
        // left unhandled here.
        if (!requestInfo.getStreamControl().equals(StreamControl.start)) {
            return Optional.absent();
        }

        Message command = event.getMessageEvent().getProtobuf();
        if (!isImmediateOrFutureResponse(command)) {
            return Optional.absent();
        }

        return Optional.of(internalHandleRequest(event, requestInfo, command));
    }

    private ServiceInvocationResponseBundle internalHandleRequest(ServiceInvocationChannelEvent event,
                                                                  RequestInfo requestInfo,
                                                                  Message command) {
        MethodInfo mi = mRegistry.getInfo(command);
        Method method = mi.getMethod();
        RpcCommandMapper mapper = mRegistry.getMapper(method);
        ServiceApiFactory<?> serviceApiFactory = mImplementations.get(method.getDeclaringClass());
        ServiceInvocationResponseBundle responseBundle = event.newResponseBundle();
        // The instance is created against this request's own response bundle, so each request gets
        // a fresh instance.
        ServiceApi inst = serviceApiFactory.newServiceApi(responseBundle);
        // Taken up front because the empty-success reply below has no message to read a descriptor
        // from.
        Descriptor descriptor = mi.getDefaultResponseInstance().getDescriptorForType();
        Object[] arguments = mapper.toArguments(command);

        // try invoking command method on service API instance, return wrapped exception as failure reply
        Object invocationResult;
        Object result;

        try{
            invocationResult = method.invoke(inst, arguments);
        } catch (InvocationTargetException e) {
            mEventRecorder.error("64687d1b-585c-406a-a88f-4a8800e52b41",
                    e.getCause(),
                    "Invoked method failed");
            BaseError baseError = mProtoUtils.newBaseError(e.getCause());
            // A RuntimeException whose BaseError has no error-handling strategy goes to the
            // runtime-exception handler; checked exceptions, and runtime ones that carry a
            // strategy, get the generic failure reply.
            if (e.getCause() instanceof RuntimeException && !baseError.hasErrorHandlingStrategy()) {
                return mRpcRuntimeExceptionHandler.newFailureReply(responseBundle, e.getCause());
            }
            return newFailureReply(responseBundle, e.getCause());
        } catch (Exception e) {
            mEventRecorder.error("3278294f-c36e-4017-aebb-ccbd667207a1",
                    e,
                    "Method invocation failed");
            return newFailureReply(responseBundle, e);
        }

        //try retrieving the final result of the method invocation, return exception as failure reply
        try {
            // For an RpcReplyFuture this blocks the handling thread until the future completes; a
            // failed future throws and becomes a failure reply.
            result = unpackControl(mi, invocationResult);
        } catch (Exception e) {
            mEventRecorder.error("da4c4f8a-b465-4463-9cdf-18404628f398",
                    e,
                    "Retrieval from response control of type '"
                            + (invocationResult == null ? "null" : invocationResult.getClass().getName()) + "' failed");
            return newFailureReply(responseBundle, e);
        }

        //success is null -> success reply with no payload is returned
        if (result == null) {
            // A null result comes from a method without response control returning null, or from a
            // future whose get yields null; the reply then has metadata built from the descriptor
            // and no payload.
            CommandMetadata emptyResponse = mProtoUtils.newFinalSuccessMetadata(requestInfo, descriptor);
            responseBundle.attachResponse(new ProtobufAndMetadata(emptyResponse, (Message) null));
            return responseBundle;
        }

        //success payload retrieved -> success reply with payload is returned
        Message responseMsg = getResponse(mi, result);
        // With a payload, the metadata is derived from the response message itself rather than the
        // descriptor.
        CommandMetadata metadata = mProtoUtils.newFinalSuccessMetadata(requestInfo, responseMsg);
        responseBundle.attachResponse(new ProtobufAndMetadata(metadata, responseMsg));
        return responseBundle;
    }

    /**
     * True when the method returns its reply directly or through an RpcReplyFuture; any other
     * control type makes handleRequest return absent.
     */
    private boolean isImmediateOrFutureResponse(Message command) {
        MethodInfo mi = mRegistry.getInfo(command);
        return !mi.hasResponseControl()
                || RpcReplyFuture.class.isAssignableFrom(mi.getResponseControlType());
    }

    /**
     * If the default response is, say, a FooResponse and the method returned a FooResponse, that
     * message is used as is; any other value is packed by packReply using the method's response
     * type and container.
     */
    private Message getResponse(MethodInfo mi, Object invocationResult) {
        // Handle the case where the service method returns the response-pb directly, instead of a Future object
        if (mi.getDefaultResponseInstance().getClass().isAssignableFrom(invocationResult.getClass())) {
            return (Message) invocationResult;
        }
        //The remote method has returned a value that is not an rpc response protocol buffer message. This return type
        // must be treated as the payload for the async response that will be returned to the client.
        return mProtoUtils.packReply(invocationResult, mi.getResponseType(), mi.getResponseContainer());
    }

    /**
     * Without response control the value is passed through unchanged, including null; with
     * control, only an RpcReplyFuture is accepted and its get result is returned.
     */
    private Object unpackControl(MethodInfo mi, Object invocationResult) throws Exception {
        if (!mi.hasResponseControl()) {
            return invocationResult;
        }

        // A method that declares a response control but returns null fails here with
        // NullPointerException, which the caller logs and turns into a failure reply.
        checkNotNull(invocationResult);
        if (invocationResult instanceof RpcReplyFuture) {
            return ((RpcReplyFuture<?, ?>) invocationResult).get();
        }

        //Non-null response control objects that are not of a supported type is a problem worth reporting
        throw new IllegalArgumentException("Response control of type '"
                + invocationResult.getClass().getName()
                + "' is not supported");
    }

    /**
     * Request info is read from the bundle's own channel event, so this works without the caller's
     * RequestInfo; the reply carries failure metadata and a null payload.
     */
    private ServiceInvocationResponseBundle newFailureReply(ServiceInvocationResponseBundle responseBundle,
                                                            Throwable t) {
        RequestInfo requestInfo = responseBundle.getInvocationChannelEvent().getRequestInfo();
        CommandMetadata metadata = mProtoUtils.newFailureMetadata(requestInfo, t);
        responseBundle.attachResponse(new ProtobufAndMetadata(metadata, (Message) null));
        return responseBundle;
    }
}
