/*
 * Converts between the single protobuf command argument of an RPC method and the message sent for
 * it, passing the message through unchanged in both directions. Each direction checks that exactly
 * one argument is involved, that its class matches exactly, and that the message's major version
 * field equals the protocol major version declared for the method. The version field descriptor is
 * resolved once at construction and reused by both directions.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.MethodInfo;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.RpcCommandMapper;

public class CommandBasedMapper implements RpcCommandMapper {

    private final MethodInfo mMethodInfo;
    private final Descriptors.FieldDescriptor mMajorVersionField;

    @AssistedInject
    CommandBasedMapper(@Assisted MethodInfo info, Protobufs helper) {
        mMethodInfo = info;
        // Resolving from the default command instance holds for later calls because both
        // directions first require the message to be of that same class.
        mMajorVersionField = helper.getMajorVersionField(mMethodInfo.getDefaultCommandInstance());
    }

    @Override
    public MethodInfo getMethodInfo() {
        return mMethodInfo;
    }

    @Override
    public Message toMessage(Object[] args) {
        Preconditions.checkArgument(args.length == 1,
            "Expected single argument method but " + args.length + " arguments were passed");
        final Class<? extends Message> commandClass = mMethodInfo.getDefaultCommandInstance().getClass();
        // Exact class equality rejects subclasses, and a null argument throws NullPointerException
        // from getClass before this check can report anything.
        Preconditions.checkArgument(args[0].getClass().equals(commandClass),
            "Expected argument of type '" + commandClass.getName() + "' but was '"
            + args[0].getClass().getName() + "' instead");

        final Message message = (Message) args[0];
        // The cast assumes the version field yields an Integer; for example a message carrying 2
        // passes when the method declares 2 and throws IllegalArgumentException when it declares
        // 3.
        final int actualMajorVersion = (int) message.getField(mMajorVersionField);

        Preconditions.checkArgument(
            mMethodInfo.getProtocolInformation().getProtocolMajorVersion() == actualMajorVersion);

        return message;
    }

    @Override
    public Object[] toArguments(Message command) {
        // The type is taken from the reflected method signature rather than the default command,
        // so the method itself must declare exactly one parameter.
        final Class<?>[] methodArgTypes = mMethodInfo.getMethod().getParameterTypes();
        Preconditions.checkArgument(methodArgTypes.length == 1,
            "Expected single argument method but " + methodArgTypes.length + " arguments were passed");
        Preconditions.checkArgument(command.getClass().equals(methodArgTypes[0]),
            "Expected argument of type '" + methodArgTypes[0].getName() + "' but was '"
            + command.getClass().getName() + "' instead");

        final int commandMajorVersion = (int) command.getField(mMajorVersionField);

        final int implementationMajorVersion = mMethodInfo.getProtocolInformation().getProtocolMajorVersion();
        Preconditions.checkArgument(implementationMajorVersion == commandMajorVersion,
            "Major version declared was " + implementationMajorVersion + " but actual major version is "
            + commandMajorVersion);

        // The command itself becomes the only invocation argument.
        return new Object[] {command};
    }

}
