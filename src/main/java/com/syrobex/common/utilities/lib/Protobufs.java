/*
 * Gathers reflection-based protobuf helpers used around command messaging. A command gets
 * CommandMetadata with a fresh RequestInfo and the protocol and command wire ids read from the
 * command's descriptor options, the ids that MessageRegistry.getDescriptorByCommandIds resolves.
 * Replies and stream controls get metadata that point back at a request, and failures become
 * nested BaseError messages. Other helpers find generated classes by reflection, re-parse bytes as
 * a known or registered loadable type, carry non-protobuf reply values through Java serialization,
 * and map messages to flat dotted Properties and back.
 */
package com.syrobex.common.utilities.lib;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Helpers over the protobuf messages of the core: the metadata of commands and replies, versions,
 * generated classes, and conversion to and from properties files.
 */
public class Protobufs {

    /**
     * These are the field names a message must declare to count as versioned; the lookups below go
     * by these names, not by field numbers.
     */
    static final String MAJOR_VERSION_FIELD = "major_version";
    static final String MINOR_VERSION_FIELD = "minor_version";

    @Inject
    public Protobufs() {
    }

    /**
     * The major version field of a versioned message, or null.
     */
    public FieldDescriptor getMajorVersionField(final Message message) {
        // findFieldByName gives null when the type has no such field, which is how a caller tells
        // an unversioned message.
        return message.getDescriptorForType().findFieldByName(MAJOR_VERSION_FIELD);
    }

    /**
     * The minor version field of a versioned message, or null.
     */
    public FieldDescriptor getMinorVersionField(final Message message) {
        return message.getDescriptorForType().findFieldByName(MINOR_VERSION_FIELD);
    }

    /**
     * Sets the major and minor version of a message that has version fields.
     */
    public <T extends Message.Builder> T setVersionIfPresent(final int major, final int minor, final T builder) {
        final FieldDescriptor majorField = builder.getDescriptorForType().findFieldByName(MAJOR_VERSION_FIELD);
        final FieldDescriptor minorField = builder.getDescriptorForType().findFieldByName(MINOR_VERSION_FIELD);
        // Both fields must exist, or neither is set. setField checks the value against the field
        // type, so these must be 32-bit integer fields, or an IllegalArgumentException follows.
        if (majorField != null && minorField != null) {
            builder.setField(majorField, Integer.valueOf(major));
            builder.setField(minorField, Integer.valueOf(minor));
        }
        // The same builder is returned, so the call can sit inside a builder chain.
        return builder;
    }

    public boolean hasCommandOptions(final Descriptor descriptor) {
        return descriptor.getOptions().hasExtension(CommonStructures.commandOptions);
    }

    public CommonStructures.CommandOptions getCommandOptions(final Descriptor descriptor) {
        // Without the option, getExtension returns the option's default message rather than null.
        return descriptor.getOptions().getExtension(CommonStructures.commandOptions);
    }

    /**
     * The metadata of a synchronous command to the destination, which starts it; its reply comes in
     * one message.
     */
    public CommonStructures.CommandMetadata newSynchronousMetadataWithoutContext(final ServiceAtApplication destination,
            final Message command, final UUID source, final Optional<CommonStructures.ClientInfoMessage> clientInfo) {
        return newCommandMetadata(destination, command, source, clientInfo, CommonStructures.CommandType.sync);
    }

    /**
     * The metadata of a command that starts a stream of replies from the destination.
     */
    public CommonStructures.CommandMetadata newSynchronousStreamMetadataWithoutContext(
            final ServiceAtApplication destination, final Message command, final UUID source,
            final Optional<CommonStructures.ClientInfoMessage> clientInfo) {
        return newCommandMetadata(destination, command, source, clientInfo, CommonStructures.CommandType.syncStream);
    }

    private CommonStructures.CommandMetadata newCommandMetadata(final ServiceAtApplication destination,
            final Message command, final UUID source, final Optional<CommonStructures.ClientInfoMessage> clientInfo,
            final CommonStructures.CommandType type) {
        // Every call draws a new random command id, so two metadata built for the same command are
        // distinct requests. The request opens its stream with start.
        final CommonStructures.RequestInfo.Builder request = CommonStructures.RequestInfo.newBuilder()
                .setCommand(UUID.randomUUID())
                .setSourceApplication(source)
                .setDestinationService(destination.getService())
                .setDestinationApplication(destination.getApplication())
                .setType(type)
                .setStreamControl(CommonStructures.StreamControl.start);
        // Client info is set only when given; an absent Optional leaves the field unset.
        if (clientInfo.isPresent()) {
            request.setClientInfo(clientInfo.get());
        }
        // The wire ids come from the command's own descriptor, so a command whose file or type
        // lacks the options leaves the matching id unset.
        return withWireIds(CommonStructures.CommandMetadata.newBuilder(1, 0), command.getDescriptorForType())
                .setRequest(request).build();
    }

    /**
     * The metadata of a control command on a stream: it repeats the request of the stream.
     */
    public CommonStructures.CommandMetadata newStopMetadata(final CommonStructures.RequestInfo request) {
        return newStreamControlMetadata(request, CommonStructures.StreamControl.stop);
    }

    public CommonStructures.CommandMetadata newPauseMetadata(final CommonStructures.RequestInfo request) {
        return newStreamControlMetadata(request, CommonStructures.StreamControl.pause);
    }

    public CommonStructures.CommandMetadata newUnpauseMetadata(final CommonStructures.RequestInfo request) {
        return newStreamControlMetadata(request, CommonStructures.StreamControl.unpause);
    }

    private CommonStructures.CommandMetadata newStreamControlMetadata(final CommonStructures.RequestInfo request,
            final CommonStructures.StreamControl control) {
        // The stream's request is copied whole, command id included, and only its stream control
        // changes. No wire ids are set, so these metadata carry no protocol or command wire id.
        return CommonStructures.CommandMetadata.newBuilder(1, 0)
                .setRequest(request.toBuilder().setStreamControl(control)).build();
    }

    /**
     * The metadata of the last reply to a request, of the reply type.
     */
    public CommonStructures.CommandMetadata newFinalSuccessMetadata(final CommonStructures.RequestInfo request,
            final Descriptor reply) {
        // A null error and the done state mark the last, successful reply.
        return newReplyMetadata(request, reply, CommonStructures.StreamState.done, null);
    }

    public CommonStructures.CommandMetadata newFinalSuccessMetadata(final CommonStructures.RequestInfo request,
            final Message reply) {
        return newFinalSuccessMetadata(request, reply.getDescriptorForType());
    }

    /**
     * The metadata of a reply that more replies to the request follow.
     */
    public CommonStructures.CommandMetadata newIntermediateSuccessMetadata(final CommonStructures.RequestInfo request,
            final Message reply) {
        // The normal state marks a reply that is not the last.
        return newReplyMetadata(request, reply.getDescriptorForType(), CommonStructures.StreamState.normal, null);
    }

    /**
     * The metadata of the last reply to a request, telling its failure.
     */
    public CommonStructures.CommandMetadata newFailureMetadata(final CommonStructures.RequestInfo request,
            final Throwable failure) {
        // No reply type is passed, so failure metadata get no wire ids; the error travels inside
        // the metadata alone.
        return newReplyMetadata(request, null, CommonStructures.StreamState.done, newBaseError(failure));
    }

    public CommonStructures.CommandMetadata newIntermediateFailureMetadata(final CommonStructures.RequestInfo request,
            final Exception failure) {
        return newReplyMetadata(request, null, CommonStructures.StreamState.normal, newBaseError(failure));
    }

    /**
     * The metadata of a failure that the client may retry after the delay.
     */
    public CommonStructures.CommandMetadata newRetriableFailureMetadata(final CommonStructures.RequestInfo request,
            final Throwable failure, final long delayMillis) {
        final CommonStructures.GenericErrorHandlingStrategy strategy;
        try {
            // The calls in this step are declared to throw InvalidProtocolBufferException, which
            // surfaces here as IllegalStateException.
            strategy = CommonStructures.RetryWithFixedDelayHandlingStrategy
                    .build(b -> b.setDelayMillis(delayMillis).getBaseBuilder().setIsRetriable(true)).toGenericParent();
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalStateException(e);
        }
        // The strategy travels inside the BaseError, copied through toBuilder because built
        // messages are immutable.
        return newReplyMetadata(request, null, CommonStructures.StreamState.done,
                newBaseError(failure).toBuilder().setErrorHandlingStrategy(strategy).build());
    }

    private CommonStructures.CommandMetadata newReplyMetadata(final CommonStructures.RequestInfo request,
            final Descriptor reply, final CommonStructures.StreamState state, final CommonStructures.BaseError error) {
        // The response refers to the request only by its command id, which pairs the reply with
        // its request.
        final CommonStructures.ResponseInfo.Builder response = CommonStructures.ResponseInfo.newBuilder()
                .setRequest(request.getCommand())
                .setStreamState(state);
        if (error != null) {
            // The BaseError is wrapped in a ServiceError before it goes on the response.
            response.setError(CommonStructures.ServiceError.newBuilder(1, 0).setBaseError(error));
        }
        final CommonStructures.CommandMetadata.Builder metadata = CommonStructures.CommandMetadata.newBuilder(1, 0)
                .setResponse(response);
        // Wire ids describe the reply body, so they are set only when a reply type is given; error
        // replies leave them unset.
        return (reply == null ? metadata : withWireIds(metadata, reply)).build();
    }

    private CommonStructures.CommandMetadata.Builder withWireIds(final CommonStructures.CommandMetadata.Builder metadata,
            final Descriptor message) {
        // Each id is copied only when its option is present. A type with command options in a file
        // without protocol options therefore gets a command id but no protocol id.
        if (message.getFile().getOptions().hasExtension(CommonStructures.protocolOptions)) {
            metadata.setProtocolWireId(message.getFile().getOptions().getExtension(CommonStructures.protocolOptions)
                    .getProtocolWireId());
        }
        if (hasCommandOptions(message)) {
            metadata.setCommandWireId(getCommandOptions(message).getCommandWireId());
        }
        return metadata;
    }

    /**
     * An exception as it crosses a process boundary, with its stack trace and causes.
     */
    public CommonStructures.BaseError newBaseError(final Throwable failure) {
        // String.valueOf turns a null exception message into the text "null", because protobuf
        // string setters reject null.
        final CommonStructures.BaseError.Builder error = CommonStructures.BaseError.newBuilder()
                .setClassName(failure.getClass().getName())
                .setMessage(String.valueOf(failure.getMessage()));
        for (final StackTraceElement element : failure.getStackTrace()) {
            final CommonStructures.ErrorTraceElement.Builder trace = error.addTraceBuilder()
                    .setDeclaringClass(element.getClassName())
                    .setMethodName(element.getMethodName())
                    .setLineNumber(element.getLineNumber());
            // Stack frames without source information have no file name, and the setter rejects
            // null, so the field then stays unset.
            if (element.getFileName() != null) {
                trace.setFileName(element.getFileName());
            }
        }
        // Each cause becomes a nested BaseError: A caused by B gives error A whose cause is error
        // B, and so on down the chain.
        if (failure.getCause() != null && failure.getCause() != failure) {
            error.setCause(newBaseError(failure.getCause()));
        }
        return error.build();
    }

    /**
     * A reply value that is no protobuf message, as a SimpleResponse.
     */
    public CommonStructures.SimpleResponse packReply(final Object value, final Class<?> responseType, final Class<?> container) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The cast makes a value that is not Serializable fail here as a ClassCastException,
            // reported with the IO errors below. A null value is written as a null reference.
            out.writeObject((Serializable) value);
        } catch (IOException | ClassCastException e) {
            // responseType and container serve only the error text.
            throw new IllegalArgumentException("Unable to pack a reply of type " + responseType.getName()
                    + (container == null ? "" : " in " + container.getName()), e);
        }
        // The Java serialization bytes become the response's single serialized value.
        return CommonStructures.SimpleResponse.newBuilder()
                .setSerializedValue(ByteString.copyFrom(bytes.toByteArray())).build();
    }

    /**
     * The value that packReply packed.
     */
    public Object unpackReply(final CommonStructures.SimpleResponse response, final Class<?> declaredResponse) {
        // Reverses packReply by Java deserialization. The declared type is used only in the error
        // text, and the result is not checked against it.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(response.getSerializedValue().toByteArray()))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to unpack a reply of type " + declaredResponse.getName(), e);
        }
    }

    /**
     * Reads a message as the type of the default instance.
     */
    public Message toKnownMessage(final Message message, final Message defaultInstance)
            throws InvalidProtocolBufferException {
        // The message's wire bytes are re-parsed with the target type's parser, so fields are
        // matched by number, not by name.
        return defaultInstance.getParserForType().parseFrom(message.toByteString());
    }

    public Descriptor getDescriptor(final Class<? extends Message> type) {
        return getDefaultInstance(type).getDescriptorForType();
    }

    @SuppressWarnings("unchecked")
    public <T extends Message> T getDefaultInstance(final Class<T> type) {
        try {
            // Generated classes have a static getDefaultInstance, so it is invoked with a null
            // target. A class without it, or one that fails inside it, becomes an
            // IllegalArgumentException.
            return (T) type.getMethod("getDefaultInstance").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a generated message class: " + type.getName(), e);
        }
    }

    public Message.Builder newBuilderForType(final Class<? extends Message> type) {
        // Each call returns a new empty builder.
        return getDefaultInstance(type).newBuilderForType();
    }

    /**
     * The file descriptor of a generated outer class, such as CommonStructures.
     */
    public FileDescriptor getFileDescriptorForPackage(final Class<?> outerClass) {
        try {
            // A generated outer class exposes its file through a static getDescriptor.
            return (FileDescriptor) outerClass.getMethod("getDescriptor").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a generated outer class: " + outerClass.getName(), e);
        }
    }

    /**
     * The default instance of the generated class of a message type.
     */
    public Message getDefaultInstance(final Descriptor descriptor) {
        // The class name is rebuilt from file options, so the file must set java_package and
        // java_outer_classname. Without them, Class.forName fails and the method throws
        // IllegalArgumentException.
        final String javaPackage = descriptor.getFile().getOptions().getJavaPackage();
        final String outerClass = descriptor.getFile().getOptions().getJavaOuterClassname();
        // The proto package and its dot are stripped. A message p.q.Outer.Inner in package p.q,
        // with java package j and outer class O, loads class j.O$Outer$Inner, a class nested in
        // the outer class.
        final String nested = descriptor.getFullName().substring(descriptor.getFile().getPackage().length() + 1);
        try {
            final Class<?> type = Class.forName(javaPackage + "." + outerClass + "$" + nested.replace('.', '$'));
            return (Message) type.getMethod("getDefaultInstance").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No generated class for message " + descriptor.getFullName(), e);
        }
    }

    /**
     * Reads a generic message, such as a GenericDbmsConfiguration, as the loadable message its type
     * field names.
     */
    @SuppressWarnings("unchecked")
    public <T extends Message> T toLoadableMessage(final Message generic, final MessageRegistry registry)
            throws InvalidProtocolBufferException {
        // The generic message must have a message field named type, which holds a string field
        // named uuid; that id picks the concrete type in the registry.
        final Message type = (Message) generic.getField(generic.getDescriptorForType().findFieldByName("type"));
        final String uuid = (String) type.getField(type.getDescriptorForType().findFieldByName("uuid"));
        // An id the registry does not know is reported as InvalidProtocolBufferException, like a
        // parse failure; a malformed id throws IllegalArgumentException from UUID.fromString.
        final Descriptor descriptor = registry.getDescriptorByLoadableMessageUuid(java.util.UUID.fromString(uuid))
                .orElseThrow(() -> new InvalidProtocolBufferException("Unknown loadable message type " + uuid));
        // The generic message's own bytes are parsed as the concrete type, so fields match by
        // number.
        return (T) getDefaultInstance(descriptor).getParserForType().parseFrom(generic.toByteString());
    }

    /**
     * The message as properties: one key per set field, its path of field names from the prefix
     * joined with dots, repeated fields numbered from 0; for example peer.0.hostname.
     */
    public Properties toProperties(final String prefix, final Message message) {
        // With prefix db and a repeated peer field holding one message with hostname a, the result
        // is db.peer.0.hostname=a; a null or empty prefix drops the leading db.
        final Properties properties = new Properties();
        addProperties(properties, prefix, message);
        return properties;
    }

    private void addProperties(final Properties properties, final String prefix, final Message message) {
        // getAllFields lists only fields that are set, so unset fields produce no key.
        for (final Map.Entry<FieldDescriptor, Object> entry : message.getAllFields().entrySet()) {
            final String key = key(prefix, entry.getKey().getName());
            if (entry.getKey().isRepeated()) {
                final List<?> values = (List<?>) entry.getValue();
                for (int index = 0; index < values.size(); index++) {
                    // Elements are numbered from 0 in list order, and fromProperties reads them
                    // back in the same order.
                    addProperty(properties, key + "." + index, entry.getKey(), values.get(index));
                }
            } else {
                addProperty(properties, key, entry.getKey(), entry.getValue());
            }
        }
    }

    private void addProperty(final Properties properties, final String key, final FieldDescriptor field, final Object value) {
        if (field.getJavaType() == FieldDescriptor.JavaType.MESSAGE) {
            // A nested message adds its fields under the field's key, so it produces no key of its
            // own.
            addProperties(properties, key, (Message) value);
        } else if (field.getJavaType() == FieldDescriptor.JavaType.ENUM) {
            // Enums are written by value name, which fromProperties looks up again.
            properties.setProperty(key, ((EnumValueDescriptor) value).getName());
        } else {
            // Bytes are written as UTF-8 text. Other scalars use String.valueOf, so true gives
            // "true" and 5 gives "5".
            properties.setProperty(key, value instanceof ByteString ? ((ByteString) value).toStringUtf8() : String.valueOf(value));
        }
    }

    /**
     * Reads a message of the default instance's type from properties written as toProperties
     * writes them; keys of no field are left out.
     */
    @SuppressWarnings("unchecked")
    public <T extends Message> T fromProperties(final Properties properties, final String prefix, final T defaultInstance) {
        final Message.Builder builder = defaultInstance.newBuilderForType();
        mergeProperties(properties, prefix, builder);
        return (T) builder.build();
    }

    private boolean mergeProperties(final Properties properties, final String prefix, final Message.Builder builder) {
        // The method reports whether any property matched under the prefix, so the caller can tell
        // an absent nested message from an empty one.
        boolean found = false;
        for (final FieldDescriptor field : builder.getDescriptorForType().getFields()) {
            final String key = key(prefix, field.getName());
            if (field.isRepeated()) {
                // Indexes are read from 0 up to the first missing one: with peer.0 and peer.2 set
                // but not peer.1, only element 0 is read.
                for (int index = 0;; index++) {
                    final Object value = readValue(properties, key + "." + index, field, builder);
                    if (value == null) {
                        break;
                    }
                    builder.addRepeatedField(field, value);
                    found = true;
                }
            } else {
                final Object value = readValue(properties, key, field, builder);
                if (value != null) {
                    builder.setField(field, value);
                    found = true;
                }
            }
        }
        return found;
    }

    private Object readValue(final Properties properties, final String key, final FieldDescriptor field,
            final Message.Builder parent) {
        if (field.getJavaType() == FieldDescriptor.JavaType.MESSAGE) {
            final Message.Builder builder = parent.newBuilderForField(field);
            // A nested message with no property under its key returns null, which leaves the field
            // unset instead of set to an empty message. For a repeated message field, this also
            // ends the loop.
            return mergeProperties(properties, key, builder) ? builder.build() : null;
        }
        // Properties.getProperty also consults the default properties.
        final String text = properties.getProperty(key);
        if (text == null) {
            return null;
        }
        switch (field.getJavaType()) {
        case INT:
            // Number text is trimmed, and text that still does not parse throws
            // NumberFormatException out of fromProperties.
            return Integer.valueOf(text.trim());
        case LONG:
            return Long.valueOf(text.trim());
        case FLOAT:
            return Float.valueOf(text.trim());
        case DOUBLE:
            return Double.valueOf(text.trim());
        case BOOLEAN:
            // Any text other than true, in any case, reads as false.
            return Boolean.valueOf(text.trim());
        case ENUM:
            final EnumValueDescriptor value = field.getEnumType().findValueByName(text.trim());
            if (value == null) {
                // An unknown enum name fails at once, with the key named.
                throw new IllegalArgumentException("Property '" + key + "' has no value '" + text + "'");
            }
            return value;
        case BYTE_STRING:
            // Byte and string values are not trimmed.
            return com.google.protobuf.ByteString.copyFromUtf8(text);
        default:
            return text;
        }
    }

    private static String key(final String prefix, final String name) {
        // Prefix a and name b give a.b; a null or empty prefix gives b alone.
        return prefix == null || prefix.isEmpty() ? name : prefix + "." + name;
    }
}
