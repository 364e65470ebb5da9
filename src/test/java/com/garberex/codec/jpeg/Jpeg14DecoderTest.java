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
            // The byte cast wraps values past 255, giving irregular steps between neighbouring
            // samples.
            gray8[i] = (byte) (i * 37 + (i / 3) * 11);
            // These are 12-bit samples, stored low byte first in the 16-bit buffer.
            int v = (i * 1237) & 0xfff;
            gray16[2 * i] = (byte) v;
            gray16[2 * i + 1] = (byte) (v >> 8);
        }
        assertArrayEquals(gray8, new Jpeg14Decoder().decode(new Jpeg14Encoder().encode8bitGrayscale(gray8, width, height)));
        assertArrayEquals(gray16, new Jpeg14Decoder().decode(new Jpeg14Encoder().encode16bitGrayscale(gray16, width, height)));
    }
}
