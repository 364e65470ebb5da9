package com.syrobex.common.utilities.lib;

import com.google.inject.Inject;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Helpers over the protobuf messages of the core: versions, and conversion to and from properties
 * files.
 */
public class Protobufs {

    static final String MAJOR_VERSION_FIELD = "major_version";
    static final String MINOR_VERSION_FIELD = "minor_version";

    @Inject
    public Protobufs() {
    }

    /**
     * The major version field of a versioned message, or null.
     */
    public FieldDescriptor getMajorVersionField(final Message message) {
        return message.getDescriptorForType().findFieldByName(MAJOR_VERSION_FIELD);
    }

    /**
     * The minor version field of a versioned message, or null.
     */
    public FieldDescriptor getMinorVersionField(final Message message) {
        return message.getDescriptorForType().findFieldByName(MINOR_VERSION_FIELD);
    }

    /**
     * The default instance of the generated class of a message type.
     */
    public Message getDefaultInstance(final Descriptor descriptor) {
        final String javaPackage = descriptor.getFile().getOptions().getJavaPackage();
        final String outerClass = descriptor.getFile().getOptions().getJavaOuterClassname();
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
        final Message type = (Message) generic.getField(generic.getDescriptorForType().findFieldByName("type"));
        final String uuid = (String) type.getField(type.getDescriptorForType().findFieldByName("uuid"));
        final Descriptor descriptor = registry.getDescriptorByLoadableMessageUuid(java.util.UUID.fromString(uuid))
                .orElseThrow(() -> new InvalidProtocolBufferException("Unknown loadable message type " + uuid));
        return (T) getDefaultInstance(descriptor).getParserForType().parseFrom(generic.toByteString());
    }

    /**
     * The message as properties: one key per set field, its path of field names from the prefix
     * joined with dots, repeated fields numbered from 0; for example peer.0.hostname.
     */
    public Properties toProperties(final String prefix, final Message message) {
        final Properties properties = new Properties();
        addProperties(properties, prefix, message);
        return properties;
    }

    private void addProperties(final Properties properties, final String prefix, final Message message) {
        for (final Map.Entry<FieldDescriptor, Object> entry : message.getAllFields().entrySet()) {
            final String key = key(prefix, entry.getKey().getName());
            if (entry.getKey().isRepeated()) {
                final List<?> values = (List<?>) entry.getValue();
                for (int index = 0; index < values.size(); index++) {
                    addProperty(properties, key + "." + index, entry.getKey(), values.get(index));
                }
            } else {
                addProperty(properties, key, entry.getKey(), entry.getValue());
            }
        }
    }

    private void addProperty(final Properties properties, final String key, final FieldDescriptor field, final Object value) {
        if (field.getJavaType() == FieldDescriptor.JavaType.MESSAGE) {
            addProperties(properties, key, (Message) value);
        } else if (field.getJavaType() == FieldDescriptor.JavaType.ENUM) {
            properties.setProperty(key, ((EnumValueDescriptor) value).getName());
        } else {
            properties.setProperty(key, String.valueOf(value));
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
        boolean found = false;
        for (final FieldDescriptor field : builder.getDescriptorForType().getFields()) {
            final String key = key(prefix, field.getName());
            if (field.isRepeated()) {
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
            return mergeProperties(properties, key, builder) ? builder.build() : null;
        }
        final String text = properties.getProperty(key);
        if (text == null) {
            return null;
        }
        switch (field.getJavaType()) {
        case INT:
            return Integer.valueOf(text.trim());
        case LONG:
            return Long.valueOf(text.trim());
        case FLOAT:
            return Float.valueOf(text.trim());
        case DOUBLE:
            return Double.valueOf(text.trim());
        case BOOLEAN:
            return Boolean.valueOf(text.trim());
        case ENUM:
            final EnumValueDescriptor value = field.getEnumType().findValueByName(text.trim());
            if (value == null) {
                throw new IllegalArgumentException("Property '" + key + "' has no value '" + text + "'");
            }
            return value;
        case BYTE_STRING:
            return com.google.protobuf.ByteString.copyFromUtf8(text);
        default:
            return text;
        }
    }

    private static String key(final String prefix, final String name) {
        return prefix == null || prefix.isEmpty() ? name : prefix + "." + name;
    }
}
