/*
 * Immutable record of what a response listener did with an incoming message: an outcome value plus
 * optional method info, decoded command and reply control. Both package-private constructors route
 * through the private one, which validates the combination before storing it. The three outcomes
 * in COMMAND_NOT_AVAILABLE must carry nothing else. ReplyAccepted requires a command, and requires
 * a control depending on whether method info is known. The getters return the stored Optionals as
 * they are.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.core.ipc.lib.RpcReplyFuture.RawRpcReplyFuture;
import com.syrobex.core.ipc.lib.RpcReplyQueue.RawRpcReplyQueue;
import com.syrobex.core.ipc.lib.RpcResponseListener.ListenerOutcome;
import com.syrobex.core.ipc.lib.RpcResponseListener.OutcomeValue;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.MethodInfo;

import java.util.EnumSet;

class ListenerOutcomeImpl implements ListenerOutcome {

    /**
     * Outcomes that carry no method info, control or command. assertArguments rejects any value
     * outside this set other than ReplyAccepted.
     */
    private static final EnumSet<OutcomeValue> COMMAND_NOT_AVAILABLE = EnumSet.of(
            OutcomeValue.NoMetadata,
            OutcomeValue.NotAReply,
            OutcomeValue.ReplyDiscarded);

    private final OutcomeValue mOutcome;
    private final Optional<MethodInfo> mMethodInfo;
    private final Optional<? extends BaseRpcReply> mControl;
    private final Optional<ProtobufAndMetadata> mCommand;

    /**
     * Fits only the outcomes in COMMAND_NOT_AVAILABLE. Passing ReplyAccepted here fails validation
     * because the command is absent.
     */
    ListenerOutcomeImpl(final OutcomeValue outcome) {
        this(outcome, Optional.<MethodInfo>absent(), Optional.<ProtobufAndMetadata>absent(), Optional.<BaseRpcReply>absent());
    }

    /**
     * Always records ReplyAccepted. Optional.of rejects a null command with a
     * NullPointerException.
     */
    ListenerOutcomeImpl(final Optional<MethodInfo> methodInfo, final ProtobufAndMetadata command,
            final Optional<? extends BaseRpcReply> control) {
        this(OutcomeValue.ReplyAccepted, methodInfo, Optional.of(command), control);
    }

    private ListenerOutcomeImpl(OutcomeValue outcome, Optional<MethodInfo> methodInfo,
            Optional<ProtobufAndMetadata> command, Optional<? extends BaseRpcReply> control) {
        // Validation runs before the null checks, so a null outcome falls through to the final
        // else of assertArguments and is reported as an unhandled value.
        assertArguments(outcome, methodInfo, control, command);
        mOutcome = checkNotNull(outcome);
        mMethodInfo = checkNotNull(methodInfo);
        mControl = checkNotNull(control);
        mCommand = checkNotNull(command);
    }

    private static void assertArguments(OutcomeValue outcome, Optional<MethodInfo> methodInfo,
            Optional<? extends BaseRpcReply> control, Optional<ProtobufAndMetadata> command) {
        if(COMMAND_NOT_AVAILABLE.contains(outcome)){
            checkArgument(!methodInfo.isPresent(), "Method info must not be present unless a reply has been accepted");
            checkArgument(!control.isPresent(), "Reply control must not be present unless a reply has been accepted");
            checkArgument(!command.isPresent(), "Command must not be present unless a reply has been accepted");
        }
        else if(outcome == OutcomeValue.ReplyAccepted) {
            checkArgument(command.isPresent(), "A command is required for an accepted reply");
            // With method info present, a control is demanded only when the method declares a
            // response control. Otherwise the control may be either present or absent.
            if (methodInfo.isPresent()) {
                if (methodInfo.get().hasResponseControl()) {
                    checkArgument(control.isPresent(), "Since method infor specifies a control, the control must be present");
                }
            } else {
                // Without method info nothing describes the reply type, so the control must be one
                // of the two raw reply kinds.
                checkArgument(control.isPresent(), "The raw control is required when the method info is absent");
                BaseRpcReply rawControl = control.get();
                checkArgument(rawControl instanceof RawRpcReplyFuture || rawControl instanceof RawRpcReplyQueue,
                        "The raw control must be a reply future or a reply queue but was '%s'", rawControl.getClass().getName());
            }
        } else {
            // Reached by any outcome value not handled above, including null.
            throw new IllegalArgumentException("Unhandled outcome value '" + outcome + "'");
        }
    }

    @Override
    public OutcomeValue getOutcomeValue() {
        return mOutcome;
    }

    @Override
    public Optional<MethodInfo> getMethodInfo() {
        return mMethodInfo;
    }

    @Override
    public Optional<ProtobufAndMetadata> getCommand() {
        return mCommand;
    }

    @Override
    public Optional<? extends BaseRpcReply> getControl() {
        return mControl;
    }
}
