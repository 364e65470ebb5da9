/*
 * Round-trips synthetic grayscale images through Jpeg14Encoder and Jpeg14Decoder and requires
 * byte-identical output: once for 8-bit and 16-bit samples, and once for a stream edited so that
 * its DHT segment holds two tables.
 */
package com.garberex.codec.jpeg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * Lossless JPEG (process 14): what the encoder writes, the decoder gives back bit for bit.
 */
class Jpeg14DecoderTest {

    @Test
    void grayscaleImagesRoundTrip() throws Exception {
        int width = 7;
        int height = 5;
        byte[] gray8 = new byte[width * height];
        byte[] gray16 = new byte[width * height * 2];
        for (int i = 0; i < width * height; i++) {
            // Mixing i with i / 3 makes neighbouring samples differ unevenly, and the cast keeps
            // only the low byte.
            gray8[i] = (byte) (i * 37 + (i / 3) * 11);
            // The mask keeps each sample within 12 bits, e.g. i = 4 gives 4948 & 4095 = 852
            // (0x354), stored low byte first as 0x54, 0x03.
            int v = (i * 1237) & 0xfff;
            gray16[2 * i] = (byte) v;
            gray16[2 * i + 1] = (byte) (v >> 8);
        }
        assertArrayEquals(gray8, new Jpeg14Decoder().decode(new Jpeg14Encoder().encode8bitGrayscale(gray8, width, height)));
        assertArrayEquals(gray16, new Jpeg14Decoder().decode(new Jpeg14Encoder().encode16bitGrayscale(gray16, width, height)));
    }

    @Test
    void tablesSharingOneDhtSegmentAreEachKept() throws Exception {
        int width = 6;
        int height = 4;
        byte[] gray8 = new byte[width * height];
        for (int i = 0; i < width * height; i++) {
            gray8[i] = (byte) (i * 53 + (i / 5) * 7);
        }
        byte[] encoded = new Jpeg14Encoder().encode8bitGrayscale(gray8, width, height);
        // Starting just past the two-byte SOI marker, each step adds 2 plus the segment's
        // big-endian length until the FF C4 marker is reached; the walk reads a length field at
        // every step, so it relies on the DHT preceding the scan data.
        int dht = 2;
        while ((encoded[dht] & 0xff) != 0xff || (encoded[dht + 1] & 0xff) != 0xc4) {
            dht += 2 + ((encoded[dht + 2] & 0xff) << 8 | (encoded[dht + 3] & 0xff));
        }
        int length = (encoded[dht + 2] & 0xff) << 8 | (encoded[dht + 3] & 0xff);
        int end = dht + 2 + length;
        // the scan's table 0 first, then a copy of it as table 1, in the same segment
        byte[] table1 = java.util.Arrays.copyOfRange(encoded, dht + 4, end);
        // The first byte of a table holds its class and id; writing 1 over an encoder byte of 0x00
        // turns the copy into DC table 1.
        table1[0] = 1;
        // The copy goes right after the original segment's end, so it sits inside the enlarged
        // segment, and everything after it moves back by table1.length.
        byte[] twoTables = new byte[encoded.length + table1.length];
        System.arraycopy(encoded, 0, twoTables, 0, end);
        System.arraycopy(table1, 0, twoTables, end, table1.length);
        System.arraycopy(encoded, end, twoTables, end + table1.length, encoded.length - end);
        // The length field counts itself but not the marker, so it grows by exactly the copy's
        // size, written big-endian.
        twoTables[dht + 2] = (byte) ((length + table1.length) >> 8);
        twoTables[dht + 3] = (byte) (length + table1.length);

        assertArrayEquals(gray8, new Jpeg14Decoder().decode(twoTables));
    }
}
