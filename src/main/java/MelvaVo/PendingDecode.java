package MelvaVo;

import com.syrobex.lib.dicomtools.PixelDataDecoding;
import com.syrobex.lib.imaging.ImageId;

import java.nio.ByteBuffer;

/**
 * The data of a frame kept until its image buffer has memory: it is decoded into the buffer then,
 * its samples moved by the image's pixel value shift. A cancelled decode does nothing.
 */
public class PendingDecode
{
    private final ImageId imageId;
    private final PixelDataDecoding.PixelDataDecoder decoder;
    private final int pixelValueShift;
    private final boolean isCompressed;
    private final boolean isBigEndian;
    private ByteBuffer data;
    private boolean done = false;

    public PendingDecode(TimeSource sizeTracker, ImageId imageId, ByteBuffer data, PixelDataDecoding.PixelDataDecoder decoder,
            int pixelValueShift, long streamStart, int streamLength, boolean isCompressed, boolean isBigEndian)
    {
        this.imageId = imageId;
        this.data = data;
        this.decoder = decoder;
        this.pixelValueShift = pixelValueShift;
        this.isCompressed = isCompressed;
        this.isBigEndian = isBigEndian;
    }

    //: decodes into the buffer if it has its memory; true once the buffer holds the frame
    public synchronized boolean tryComplete(CachingImageBuffer buffer)
    {
        if (done)
        {
            return true;
        }
        // Missing data means cancelled and an unallocated buffer means try later; both return
        // false, so a cancelled decode is never reported complete.
        if (data == null || !buffer.isAllocated())
        {
            return false;
        }
        short[] samples = CachedImage.decodeSamples(data, decoder, buffer.size(), isCompressed, isBigEndian, "image " + imageId);
        if (pixelValueShift != 0)
        {
            for (int i = 0; i < samples.length; i++)
            {
                // The sum is an int that is cast back, so values beyond the short range wrap:
                // 32767 + 1 becomes -32768.
                samples[i] = (short) (samples[i] + pixelValueShift);
            }
        }
        buffer.setImagePixels(samples, 0, samples.length, 1);
        // Dropping the data after the copy frees it; later calls return true through done.
        data = null;
        done = true;
        return true;
    }

    //: drops the kept data; a decode not yet done will not happen
    public synchronized void cancel(boolean mayInterrupt)
    {
        // After a finished decode this changes nothing, and tryComplete keeps returning true.
        data = null;
    }
}
