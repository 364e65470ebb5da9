package com.garberex.tool;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream for the bytes of an outgoing message.
 */
public class RByteArrayOutputStream extends ByteArrayOutputStream {
}
