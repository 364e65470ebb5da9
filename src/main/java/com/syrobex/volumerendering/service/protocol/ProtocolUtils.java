/*
 * Encodes and decodes the wire pieces shared by the protocol: length-prefixed UTF-8 strings,
 * string-to-string property maps built from them, and the two-int header that opens each volume
 * rendering message. Each map entry is a key string followed by a value string, so
 * writePropertiesMap and readPropertiesMap mirror each other and depend on writeString and
 * readString keeping the same layout.
 */
package com.syrobex.volumerendering.service.protocol;

import com.google.common.collect.ImmutableMap;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jboss.netty.buffer.ChannelBuffer;

public class ProtocolUtils
{
    private static final String CHARSET_NAME = "UTF-8";

    /**
     * Writes the UTF-8 byte count as an int and then the bytes, so "hé" takes 4 + 3 = 7 bytes on
     * the wire.
     */
    public static void writeString(ChannelBuffer buffer, String string) throws UnsupportedEncodingException
    {
        byte[] bytes = string.getBytes(CHARSET_NAME);
        buffer.writeInt(bytes.length);
        buffer.writeBytes(bytes);
    }

    public static String readString(ChannelBuffer buffer) throws UnsupportedEncodingException
    {
        // The length prefix sizes the array, and readBytes then advances the reader index by
        // exactly that many bytes.
        byte[] data = new byte[buffer.readInt()];
        buffer.readBytes(data);
        return new String(data, CHARSET_NAME);
    }

    public static ImmutableMap readPropertiesMap(ChannelBuffer buffer) throws UnsupportedEncodingException
    {
        int length = buffer.readInt();
        // A count of zero or less yields an empty map and reads no entries.
        if (length < 1)
        {
            return ImmutableMap.of();
        }

        Map propertiesMap = new HashMap();
        for (int i = 0; i < length; i++)
        {
            // Java evaluates arguments left to right, so the key is read before its value; with a
            // duplicate key the later value replaces the earlier one.
            propertiesMap.put(readString(buffer), readString(buffer));
        }

        return ImmutableMap.copyOf(propertiesMap);
    }

    public static void writePropertiesMap(ChannelBuffer buffer, Map properties) throws UnsupportedEncodingException
    {
        int length = properties.size();
        // The count is written even when it is zero, which is what lets the reader stop right
        // there.
        buffer.writeInt(length);
        if (length < 1)
        {
            return;
        }

        Set<Map.Entry> entrySet = properties.entrySet();
        for (Iterator it = entrySet.iterator(); it.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys and values are cast to String, so any other type raises ClassCastException
            // partway through the write.
            writeString(buffer, (String) entry.getKey());
            writeString(buffer, (String) entry.getValue());
        }
    }

    public static VolumeRenderingMessage readVolumeRenderingMessage(ChannelBuffer buffer)
    {
        int messageTypeId = buffer.readInt();
        int payloadSize = buffer.readInt();

        StreamType messageType = StreamType.getEnum(messageTypeId);
        // readSlice returns a view of the next payloadSize bytes and moves the reader index past
        // them, so the next message header starts right after.
        return new VolumeRenderingMessage(messageType, buffer.readSlice(payloadSize));
    }
}
