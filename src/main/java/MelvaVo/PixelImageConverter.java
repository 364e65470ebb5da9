/*
 * Turns a buffer of 16-bit pixel samples into a small 8-bit grayscale preview image.
 * convertToImage derives a scale and a minimum from the given range; createDownsampledImage keeps
 * every second row and every second column, and clampSamples maps each kept sample onto the 256
 * gray levels, rounding and clamping it. The result is wrapped with a random hexadecimal file name
 * by RenderedImageBuilder.
 */
package MelvaVo;

import com.syrobex.tools.lib.math.RangeUtilities;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import org.apache.commons.lang.math.Range;

public class PixelImageConverter
{
    private static final int DOWNSAMPLE_FACTOR = 2;
    private static final int GRAY_LEVELS = 256;

    private PixelImageConverter()
    {
    }

    public static PreviewImage convertToImage(ImageBuffer buffer, Range range)
    {
        // A null buffer yields a null preview rather than an exception.
        if (buffer == null)
        {
            return null;
        }

        // Signed buffers are accepted only when getBitDepth() is zero; any other combination
        // throws before any pixels are read.
        if (buffer.isSigned() && buffer.getBitDepth() > 0)
        {
            throw new IllegalArgumentException("Invalid pixel data provider state: shifted pixel values cannot be signed.");
        }

        double scale = computeScale(range);
        double minimum = getMinimum(range);

        RenderedImage image = createDownsampledImage(buffer, scale, minimum);

        RenderedImageBuilder builder = new RenderedImageBuilder();
        builder.setFileName(randomHexId());
        builder.setImage(image);
        builder.setColumns(DOWNSAMPLE_FACTOR);
        builder.setRows(DOWNSAMPLE_FACTOR);
        builder.setScaleX(scale);
        // scale is passed as the X scale and the range minimum as the Y scale.
        builder.setScaleY(minimum);

        return builder.build();
    }

    private static String randomHexId()
    {
        // The product stays below 4294967296, so "%08x" always gives exactly eight zero-padded hex
        // digits.
        long l = (long) (Math.random() * 4.294967296E09);
        return String.format("%08x", l);
    }

    private static RenderedImage createDownsampledImage(ImageBuffer buffer, double scale, double offset)
    {
        // Integer division drops an odd last row or column: a 5 by 3 buffer gives a 2 by 1 image.
        int halfWidth = buffer.getWidth() / 2;
        int halfHeight = buffer.getHeight() / 2;

        BufferedImage image = new BufferedImage(halfWidth, halfHeight, BufferedImage.TYPE_BYTE_GRAY);

        short[] row = new short[buffer.getWidth()];
        int[] pixels = new int[halfWidth];

        WritableRaster raster = image.getRaster();

        for (int y = 0; y < halfHeight; y++)
        {
            // Only even source rows are read, and the row buffer spans the full source width so
            // clampSamples can index into it with a step of two.
            buffer.fillRow(y * DOWNSAMPLE_FACTOR, row);
            // The offset subtracted from each sample is the range minimum plus
            // buffer.getBitDepth().
            clampSamples(row, pixels, scale, offset + buffer.getBitDepth(), buffer.isSigned(), DOWNSAMPLE_FACTOR);
            raster.setPixels(0, y, halfWidth, 1, pixels);
        }
        return image;
    }

    private static double computeScale(Range range)
    {
        // The number of values in the inclusive range is spread over 256 levels; for the range 0
        // to 4095 this gives 4096 / 256 = 16.
        return (range.getMaximumInteger() - range.getMinimumInteger() + 1) / (double) GRAY_LEVELS;
    }

    private static double getMinimum(Range range)
    {
        return range.getMinimumInteger();
    }

    private static void clampSamples(short[] row, int[] pixels, double scale, double offset, boolean signed, int step)
    {
        for (int index = 0; index < pixels.length; index++)
        {
            // Adding 0.5 before the int cast rounds to the nearest level: with scale 16 and offset
            // 0, sample 1600 gives 100.5, which becomes 100; results are clamped to 0..255.
            pixels[index] = RangeUtilities.clamp((int) ((toIntValue(row[index * step], signed) - offset) / scale + 0.5), 0, GRAY_LEVELS - 1);
        }
    }

    private static int toIntValue(short value, boolean signed)
    {
        // Masking with 0xFFFF reads the short as unsigned, so a stored -1 becomes 65535; signed
        // buffers keep -1.
        return signed ? value : value & 0xFFFF;
    }
}
