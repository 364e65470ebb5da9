/*
 * Takes a fully streamed JPEG image and writes its compressed bytes into the cached image that the
 * transfer queue holds for its id. It then records stream figures in that image's view state and
 * fires a QUALITY_REACHED event marked CACHED on the series' change notifier. Partial streams, and
 * images for which no series store is found, are declined by returning false, so nothing is loaded
 * or announced for them.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.syrobex.lib.dicomtools.PixelDataDecoding;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.ImageFormat;
import com.syrobex.lib.waveletclient.IncomingStreamingImage;
import com.syrobex.lib.waveletclient.StreamingImageException;

import java.nio.ByteBuffer;

/**
 * Handle streaming JPEG images by storing them into the cache in
 * compressed form, and notifying interested parties.
 */
public class JpegStreamHandler implements ImageUpdateFilter
{
    private static final int BYTE_BITS = 8;
    private final TransferQueue cache;

    public JpegStreamHandler(TransferQueue cache)
    {
        this.cache = cache;
    }

    @Override
    public boolean accept(IncomingStreamingImage incoming)
    {
        // A non-JPEG image fails this check with IllegalArgumentException, so callers must route
        // only JPEG streams here.
        Preconditions.checkArgument(incoming.getImageFormat() == ImageFormat.JPEG);

        if (!incoming.isStreamingComplete())
        {
            return false;
        }

        ImageId imageId = incoming.getImageId();

        // The store is looked up by image id; a null store means no series holds this image, so
        // the image is declined.
        ImageSeries store = cache.getReaderForImage(imageId);
        if (store == null)
        {
            return false;
        }

        CachedImage image = store.getImageData(imageId);

        // Copy into the ByteBuffer for storage
        ByteBuffer pixelData = ByteBuffer.allocate((int) incoming.getImageCompressedSize());
        // The buffer is sized to the compressed byte count and rewound after writing, so loadFrame
        // reads from position zero rather than from the end of the written data.
        try
        {
            incoming.serializeImage(pixelData);
            pixelData.rewind();
        }
        catch (StreamingImageException e)
        {
            Log.exception("Unable to serialize the image into an ByteBuffer", e);
            // A serialization failure is logged and still reported as accepted, but the frame is
            // not loaded and no event is fired.
            return true;
        }

        // Modify the image in place
        int compressedScheme = 8196;
        // The bytes-per-sample argument is bit depth divided by eight, so 16-bit data gives 2. The
        // uncompressed size is width times height times components, e.g. 512 x 512 x 1 = 262144.
        image.loadFrame(pixelData,
                PixelDataDecoding.getPixelDataDecoder(compressedScheme,
                        incoming.getImageWidth(), incoming.getImageHeight()),
                compressedScheme,
                computeUncompressedSize(incoming),
                incoming.getImageBitDepth() / BYTE_BITS,
                true, 
                false);

        // Record statistics about the image quality/status
        recordStreamStats(incoming, image);

        // Notify that we've updated the image
        ImageEvent event = new ImageEvent(imageId, ImageUpdateReason.QUALITY_REACHED, CacheStatus.CACHED);
        // The event is fired only after the frame and the stats are in place, so listeners see the
        // updated image.
        store.getChangeNotifier().fireImageRequest(event);

        return true;
    }

    private static long computeUncompressedSize(IncomingStreamingImage incoming)
    {
        return incoming.getImageWidth() * incoming.getImageHeight() * incoming.getImageNumberOfComponents();
    }

    private static void recordStreamStats(IncomingStreamingImage incoming, CachedImage image)
    {
        // Copies quality, compression fraction, completion flag and byte counts from the stream
        // onto the image's view state.
        ViewTransformState transform = image.getViewState();
        transform.setPan(incoming.getImageQuality(), incoming.getCompressionFraction());
        transform.setInverted(incoming.isStreamingComplete());
        transform.setLastUpdated(incoming.getBytesTransferred());
        transform.setZoom(incoming.getBytesRequested());
    }
}
