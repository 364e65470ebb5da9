package Viewer.Imaging.Dataset;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PixelArrayTest {

    // RGB pixels (r, g, b) = (10, 20, 30), (40, 50, 60), (70, 80, 90), (65535, 1, 2)
    private static PixelArray rgb() {
        // (short) 65535 is stored as -1; it reads back as 65535 only where the copies read samples
        // as unsigned.
        return new PixelArray(new short[] {10, 20, 30, 40, 50, 60, 70, 80, 90, (short) 65535, 1, 2});
    }

    @Test
    void copiesReadOutAPixelOrAChannelOrTheWholeBuffer() {
        PixelArray pixels = rgb();
        // a pixel readout: the samples of pixel 3, unsigned
        int[] pixel = new int[3];
        pixels.copyPixelsToInt(3, 1, pixel, 0, 1, 1, 3);
        assertArrayEquals(new int[] {65535, 1, 2}, pixel);
        // one channel of interleaved samples: every third sample
        int[] green = new int[4];
        pixels.copyPixelsToInt(1, 3, green, 0, 1, 4, 1);
        assertArrayEquals(new int[] {20, 50, 80, 1}, green);
        // a copy of the whole buffer
        PixelArray copy = new PixelArray(pixels);
        assertArrayEquals(pixels.getPixelValues(0, new short[12], 0, 12), copy.getPixelValues(0, new short[12], 0, 12));
    }

    @Test
    void copiesToShortsFromTheDestinationOffsetAndPitch() {
        // the green channel into every other short, starting at index 1
        short[] green = new short[9];
        // With destination offset 1 and pitch 2, the even indices keep their starting zeros.
        rgb().copyPixelsToShort(1, 3, green, 1, 2, 4, 1);
        assertArrayEquals(new short[] {0, 20, 0, 50, 0, 80, 0, 1, 0}, green);
    }

    @Test
    void mirrorsKeepThePixelsWhole() {
        // two rows of two RGB pixels
        PixelArray pixels = rgb();
        // Within each row the two pixels swap places, each keeping its three samples in order, so
        // channels never mix.
        pixels.reverseColumns(2, 2, 6);
        assertArrayEquals(new short[] {40, 50, 60, 10, 20, 30, (short) 65535, 1, 2, 70, 80, 90}, pixels.getPixelValues(0, new short[12], 0, 12));
        // The rows swap, so the second row now comes first.
        pixels.reverseRows(2, 2, 6);
        assertArrayEquals(new short[] {(short) 65535, 1, 2, 70, 80, 90, 40, 50, 60, 10, 20, 30}, pixels.getPixelValues(0, new short[12], 0, 12));
        // getPixel reads unsigned, giving 65535 where the stored short is -1.
        assertEquals(65535, pixels.getPixel(0));
    }
}
