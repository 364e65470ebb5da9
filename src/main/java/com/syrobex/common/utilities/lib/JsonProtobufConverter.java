/*
 * Parses JSON text into a tree and walks its objects alongside a protobuf builder. Each key is
 * looked up as a field, each value is converted by the field's Java type, and object values
 * recurse into a builder for the nested message. Any IO or runtime failure along the way leaves
 * toMessage as a JsonConversionException naming the target type.
 */
package com.syrobex.common.utilities.lib;

import com.google.inject.Inject;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import java.io.IOException;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reads a JSON document, such as a script's output, into a protobuf message. Object keys are the
 * field names, as in the .proto file or in camel case; keys of no field are skipped.
 */
public class JsonProtobufConverter {

    private final ObjectMapper mMapper = new ObjectMapper();

    @Inject
    public JsonProtobufConverter() {
    }

    /**
     * @param defaultInstance the default instance of the message type to read
     */
    @SuppressWarnings("unchecked")
    public <T extends Message> T toMessage(final String json, final T defaultInstance) throws JsonConversionException {
        try {
            // The default instance only supplies the type; the fields are set on a new builder.
            final Message.Builder builder = defaultInstance.newBuilderForType();
            merge(mMapper.readTree(json), builder);
            return (T) builder.build();
        } catch (IOException | RuntimeException e) {
            // Parse errors and runtime failures are wrapped alike, such as an enum name with no
            // value or a bad Base64 string.
            throw new JsonConversionException("Unable to convert JSON to " + defaultInstance.getDescriptorForType().getFullName(), e);
        }
    }

    private void merge(final JsonNode object, final Message.Builder builder) {
        final Iterator<Map.Entry<String, JsonNode>> fields = object.getFields();
        while (fields.hasNext()) {
            final Map.Entry<String, JsonNode> entry = fields.next();
            // The proto name is tried first, then the camel-case JSON name: key max_size matches
            // field max_size directly, and key maxSize matches it through getJsonName.
            FieldDescriptor field = builder.getDescriptorForType().findFieldByName(entry.getKey());
            if (field == null) {
                field = builder.getDescriptorForType().getFields().stream()
                        .filter(f -> f.getJsonName().equals(entry.getKey())).findFirst().orElse(null);
            }
            // Unknown keys and JSON nulls are skipped, so a null leaves the field unset rather
            // than failing.
            if (field == null || entry.getValue().isNull()) {
                continue;
            }
            if (field.isRepeated()) {
                // Each element of the value is appended in order.
                for (final JsonNode element : entry.getValue()) {
                    builder.addRepeatedField(field, toValue(field, element, builder));
                }
            } else {
                builder.setField(field, toValue(field, entry.getValue(), builder));
            }
        }
    }

    private Object toValue(final FieldDescriptor field, final JsonNode value, final Message.Builder parent) {
        switch (field.getJavaType()) {
        case MESSAGE:
            // A nested builder from the parent is filled by the same merge, so nesting of any
            // depth recurses.
            final Message.Builder builder = parent.newBuilderForField(field);
            merge(value, builder);
            return builder.build();
        case ENUM:
            // Enum values are looked up by their proto name. An unknown name gives null, which
            // setField or addRepeatedField rejects, and toMessage reports the failure.
            return field.getEnumType().findValueByName(value.getTextValue());
        case INT:
            return Integer.valueOf(value.asInt());
        case LONG:
            return Long.valueOf(value.asLong());
        case FLOAT:
            // The value is read as a double and narrowed, so a JSON number beyond float range
            // becomes infinity.
            return Float.valueOf((float) value.asDouble());
        case DOUBLE:
            return Double.valueOf(value.asDouble());
        case BOOLEAN:
            return Boolean.valueOf(value.asBoolean());
        case BYTE_STRING:
            // Bytes travel as standard Base64 text; invalid Base64 throws
            // IllegalArgumentException.
            return ByteString.copyFrom(Base64.getDecoder().decode(value.asText()));
        default:
            // Only STRING fields remain here, and they take the node's text.
            return value.asText();
        }
    }
}
