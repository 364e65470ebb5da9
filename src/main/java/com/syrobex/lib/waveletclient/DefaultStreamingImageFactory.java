/*
 * Builds the client-side streaming image for one incoming image, choosing the class from the image
 * format. Kakadu images also read a tile count from the image property map, using one tile when
 * the key is absent. JPEG images ignore both the properties and the client manager.
 */
package com.syrobex.lib.waveletclient;

import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImageSampleModel;
import com.syrobex.lib.j2cprotocol.ImageFormat;

public class DefaultStreamingImageFactory implements StreamingImageFactory {

    /**
     * This property key's value is read as a String and parsed as a decimal integer. A non-String
     * value raises ClassCastException at the cast.
     */
    private static final String NUMBER_OF_TILES = "NumberOfTiles";
    private static final int DEFAULT_NUMBER_OF_TILES = 1;

    @Override
    public IncomingStreamingImage createImage(ImageFormat format, ImageId imageId, ImageSampleModel imageSampleModel,
            long totalImageSizeInBytes,
            ImmutableMap imageProperties, WaveletClientManager waveletClientManager) throws StreamingImageException {
        // Any other format, null included, ends in IllegalArgumentException rather than the
        // declared StreamingImageException.
        if (format == ImageFormat.KAKADU) {
            return createKduStreamingImage(imageId, imageSampleModel, totalImageSizeInBytes, imageProperties,
                waveletClientManager);
        } else if (format == ImageFormat.JPEG) {
            return createJpegStreamingImage(imageId, imageSampleModel, totalImageSizeInBytes);
        }
        throw new IllegalArgumentException("Unsupported image format: " + format);
    }

    private IncomingStreamingImage createKduStreamingImage(ImageId imageId, ImageSampleModel imageSampleModel,
            long totalImageSizeInBytes,
            ImmutableMap imageProperties, WaveletClientManager waveletClientManager) throws StreamingImageException {
        int numberOfTiles = getNumberOfTiles(imageProperties);
        return new KduIncomingStreamingImage(imageId, imageSampleModel, totalImageSizeInBytes, waveletClientManager,
            numberOfTiles);
    }

    private int getNumberOfTiles(ImmutableMap imageProperties) throws StreamingImageException {
        // For example, {"NumberOfTiles": "4"} gives 4, a map without the key gives 1, and "four"
        // raises StreamingImageException wrapping the parse error. No range check is applied, so
        // "0" is returned as 0.
        if (imageProperties.containsKey(NUMBER_OF_TILES)) {
            try {
                return Integer.parseInt((String) imageProperties.get(NUMBER_OF_TILES));
            } catch (NumberFormatException ex) {
                throw new StreamingImageException("Invalid number of tiles: " + (String) imageProperties
                    .get(NUMBER_OF_TILES), ex);
            }
        }
        return DEFAULT_NUMBER_OF_TILES;
    }

    private IncomingStreamingImage createJpegStreamingImage(ImageId imageId, ImageSampleModel imageSampleModel,
            long totalImageSizeInBytes) {
        return new JpegIncomingStreamingImage(imageId, imageSampleModel, totalImageSizeInBytes);
    }

}
