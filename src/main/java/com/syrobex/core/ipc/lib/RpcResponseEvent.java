/*
 * Wraps an accepted RPC reply together with the listener outcome that matched it to an outgoing
 * command, and exposes the reply body, its response metadata and the control that delivers it. The
 * constructor validates the outcome before anything can read it: it must be ReplyAccepted, it must
 * carry its command, and it must carry a control whenever the method definition asks for one or is
 * absent. After that, the accessors read only the two final fields, so getControlAsQueue and
 * getControlAsFuture rely on that validation and on the caller choosing the cast that matches the
 * control.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.AtlasChannelMessageEvent;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.core.ipc.lib.RpcResponseListener.ListenerOutcome;
import com.syrobex.core.ipc.lib.RpcResponseListener.OutcomeValue;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.MethodInfo;

/**
 * A container for a Rpc reply event for a specific command emitted by this Atlas application instance.
 *
 */
public class RpcResponseEvent implements AtlasChannelMessageEvent {

    /**
     * The received reply and its metadata, returned unchanged by getMessageEvent and read by
     * getResponse and getResponseInfo.
     */
    private final ProtobufAndMetadata mReply;

    /**
     * Outcome from the response listener; its value, command, method info and control are checked
     * in the constructor.
     */
    private final ListenerOutcome mOutcome;

    public RpcResponseEvent(ProtobufAndMetadata reply, ListenerOutcome outcome) {
        mReply = checkNotNull(reply);
        mOutcome = checkNotNull(outcome);
        // The null checks above run first, so these argument checks never dereference a null
        // outcome.
        checkArgument(outcome.getOutcomeValue().equals(OutcomeValue.ReplyAccepted), "Only accepted replies can generate a event of type '%s'", RpcResponseEvent.class.getName());
        checkArgument(outcome.getCommand().isPresent(), "A command is required for the received reply");
        // Runs last, once the outcome is known to be accepted and tied to a command.
        assertResponseControl(outcome);
    }

    /**
     * Ensures that the received outcome is not missing the control needed for the reply handling to work normally.
     * 
     */
    private void assertResponseControl(ListenerOutcome outcome)
    {
        // With a method definition, a control is required only when that definition declares a
        // response control; for example, hasResponseControl false with no control passes.
        if (outcome.getMethodInfo().isPresent())
        {
            MethodInfo methodInfo = outcome.getMethodInfo().get();
            checkArgument(!methodInfo.hasResponseControl() || outcome.getControl().isPresent(), "Commands defined with a control type ('%s' or '%s') must provide the instance of the control to " +
                    "the '%s' event instance", RpcReplyFuture.class.getName(), RpcReplyQueue.class.getName(), RpcResponseEvent.class.getName());
        }
        else
        {
            // Without a method definition, the only accepted controls are the raw future and raw
            // queue variants, since there is no command definition to type the payload.
            BaseRpcReply control = checkNotNull(outcome.getControl().get());
            checkArgument(control instanceof RpcReplyFuture.RawRpcReplyFuture || control instanceof RpcReplyQueue.RawRpcReplyQueue, "When the method info is not available the command " +
                            "control must be present and be of type '%s' or '%s'", RpcReplyFuture.RawRpcReplyFuture.class.getName(), RpcReplyQueue.RawRpcReplyQueue.class.getName());
        }
    }

    @Override
    public ProtobufAndMetadata getMessageEvent() {
        return mReply;
    }

    public ListenerOutcome getOutcome() {
        return mOutcome;
    }

    /**
     * Returns true if this reply was sent for the given request.
     * 
     */
    public boolean isForRequest(Class<?> request) {
        // Compares exact classes with equals, so passing a superclass or interface of the request
        // protobuf class returns false.
        return request.equals(mOutcome.getCommand().get().getProtobuf().getClass());
    }

    public CommonStructures.ResponseInfo getResponseInfo() {
        // Reads the response section of the reply's own metadata, not of the original command.
        return getMessageEvent().getMetadata().getResponse();
    }

    /**
     * Returns the body of the response data.
     * 
     */
    public Message getResponse() {
        return getMessageEvent().getProtobuf();
    }

    /**
     * Returns the RpcReplyQueue that supports receiving and processing this response.
     * 
     */
    public <T extends RpcReplyQueue<?>> T getControlAsQueue()
    {
        // checkState(false, ...) throws IllegalStateException whenever the control is absent, so
        // the cast below is reached only with a present control.
        if (!mOutcome.getControl().isPresent())
        {
            checkState(false, "Asked for a reply control as a queue but none is available for method '%s'", mOutcome.getMethodInfo().get().getMethod());
        }
        // Unchecked cast: T is not verified here, so a mismatched T shows up as a
        // ClassCastException where the caller assigns the result.
        return (T)mOutcome.getControl().get();
    }

    /**
     * Returns the RpcReplyFuture that supports receiving and processing this response.
     * 
     */
    public <T extends RpcReplyFuture<?, ?>> T getControlAsFuture()
    {
        if (!mOutcome.getControl().isPresent())
        {
            checkState(false, "Asked for a reply control as a future but none is available for method '%s'", mOutcome.getMethodInfo().get().getMethod());
        }
        // Same unchecked cast as getControlAsQueue; the caller must use this accessor only for
        // future controls.
        return (T)mOutcome.getControl().get();
    }
}
