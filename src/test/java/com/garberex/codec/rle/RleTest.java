/*
 * Decodes hand-built RLE streams with Rle. Each stream starts with a header of sixteen 32-bit
 * little-endian ints: the segment count, then the segment offsets, followed by the segment data.
 * setDimension comes before read, and each segment yields width times height bytes, appended in
 * segment order.
 */
package com.garberex.codec.rle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class RleTest {

    /**
     * Header slots that are not set stay 0. Offset 64 puts the first segment right after the
     * 64-byte header, and write keeps only the low 8 bits of each shifted int.
     */
    private static byte[] rle(int segments, int... segmentBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = new int[16];
        header[0] = segments;
        header[1] = 64;
        for (int value : header) {
            for (int shift = 0; shift < 32; shift += 8) {
                out.write(value >> shift);
            }
        }
        for (int b : segmentBytes) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    void literalAndReplicateRunsAreDecoded() throws IOException {
        Rle decoder = new Rle();
        decoder.setDimension(3, 2);
        // a literal run of 3 bytes, then 99 repeated 3 times (-2 + 1 = 3 copies)
        byte[] pixels = decoder.read(new ByteArrayInputStream(rle(1, 2, 10, 20, 30, 0xFE, 99)));
        assertArrayEquals(new byte[] { 10, 20, 30, 99, 99, 99 }, pixels);
    }

    @Test
    void segmentsStartAtTheirHeaderOffsets() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // two segments: the first, 3 bytes long, is padded to 4, so the second starts at 64 + 4
        int[] header = new int[16];
        header[0] = 2;
        header[1] = 64;
        header[2] = 68;
        for (int value : header) {
            for (int shift = 0; shift < 32; shift += 8) {
                out.write(value >> shift);
            }
        }
        // In segment one, control byte 1 copies the next 2 bytes (5 and 6), followed by a pad
        // byte. In segment two, at offset 68, 0xFF is -1, so 9 is repeated twice.
        for (int b : new int[] { 1, 5, 6, 0, 0xFF, 9 }) {
            out.write(b);
        }
        Rle decoder = new Rle();
        decoder.setDimension(2, 1);
        assertArrayEquals(new byte[] { 5, 6, 9, 9 }, decoder.read(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    void bogusHeadersAreRefused() {
        Rle decoder = new Rle();
        decoder.setDimension(1, 1);
        // Sixteen segments need more offsets than the fifteen slots after the count. The second
        // stream is only 2 bytes, shorter than the 64-byte header.
        assertThrows(IOException.class, () -> decoder.read(new ByteArrayInputStream(rle(16))));
        assertThrows(IOException.class, () -> decoder.read(new ByteArrayInputStream(new byte[] { 1, 0 })));
    }
}
