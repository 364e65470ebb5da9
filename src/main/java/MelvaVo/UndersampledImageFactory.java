/*
 * Shrinks a received series image to a smaller RawImage. It picks an integer sampling factor from
 * the image size and copies the samples through an ImageUndersampler into a buffer sized for the
 * result. It then returns the reduced pixels with the source's value shift, quality and lossy
 * flag, plus the factor used.
 */
package MelvaVo;

import com.syrobex.lib.rendering.util.RenderingUtils;
import com.syrobex.lib.waveletclient.imagesource.ArrayImageBuffer;
import com.syrobex.lib.waveletclient.imagesource.ImageDescriptor;
import com.syrobex.lib.waveletclient.imagesource.ImageUndersampler;
import com.syrobex.lib.waveletclient.imagesource.SeriesImageReceiver;
import com.syrobex.lib.waveletclient.imagesource.SeriesImageSourceException;

public class UndersampledImageFactory
{
    /**
     * Pixel budget of 65,536 (512 times 128) passed to the factor computation.
     */
    private static final double TARGET_PIXEL_COUNT = 512 * 128;

    public static RawImage toUndersampledImage(SeriesImageReceiver.ReceivedImage receivedImage)
        throws SeriesImageSourceException
    {
        ImageDescriptor imageDescriptor = receivedImage.getImageDescriptor();
        int requiredSampleFactor = computeSampleFactor(imageDescriptor);
        // Both dimensions use the same factor, so both axes shrink alike.
        int undersampledWidth = ImageUndersampler.computeUndersampleCount(imageDescriptor.getImageWidth(), requiredSampleFactor);
        int undersampledHeight = ImageUndersampler.computeUndersampleCount(imageDescriptor.getImageHeight(), requiredSampleFactor);
        int samplesPerPixel = imageDescriptor.getImageSamplesPerPixel();

        // Sized to exactly width times height times samples per pixel of the reduced image; e.g.
        // 256 by 128 with one sample per pixel holds 32,768 samples.
        ArrayImageBuffer buffer = new ArrayImageBuffer(undersampledWidth * undersampledHeight * samplesPerPixel);
        // The undersampler gets the full source dimensions and fills the buffer from the data that
        // copyImageData delivers.
        receivedImage.copyImageData(new ImageUndersampler(imageDescriptor.getImageWidth(),
                                                          imageDescriptor.getImageHeight(),
                                                          samplesPerPixel,
                                                          requiredSampleFactor,
                                                          buffer));

        // The factor is stored with the image, so the amount of reduction stays known from the
        // image itself.
        return new RawImage(undersampledWidth,
                            undersampledHeight,
                            samplesPerPixel,
                            buffer.getImageSamples(),
                            imageDescriptor.getPixelValueShift(),
                            requiredSampleFactor,
                            imageDescriptor.getImageQuality(),
                            imageDescriptor.isLossySourceImage());
    }

    private static int computeSampleFactor(ImageDescriptor imageDescriptor)
    {
        return RenderingUtils.computeUndersamplingFactor(imageDescriptor.getImageWidth(),
                                                         imageDescriptor.getImageHeight(),
                                                         TARGET_PIXEL_COUNT);
    }
}
