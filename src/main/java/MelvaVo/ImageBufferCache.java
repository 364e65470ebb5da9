package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The image buffers of a series read from DICOM objects (DicomSeriesDataSource): one caching
 * buffer per image, its frames kept in the series' volume cache.
 */
public class ImageBufferCache implements ImageSeriesView
{
    private final AbstractVolumeCache loader;
    private final ImageSeries series;
    /**
     * One tracker per cache that always reports zero; every buffer this cache creates gets it.
     */
    private final TimeSource tracker = createZeroSizeTracker();
    /**
     * Maps ImageId to CachingImageBuffer and is guarded by this object's lock.
     */
    private final Map buffers = new HashMap();

    public ImageBufferCache(AbstractVolumeCache loader, ImageSeries series)
    {
        this.loader = loader;
        this.series = series;
    }

    //: a size tracker for a cache whose images hold no memory of their own yet
    public static TimeSource createZeroSizeTracker()
    {
        return new TimeSource()
        {
            @Override
            public long getTime()
            {
                return 0L;
            }
        };
    }

    //: the buffer of an image whose parameters the series knows; its size is taken from them
    public synchronized CachingImageBuffer createBuffer(ImageId imageId, int numberOfPixels, int numberOfComponents)
    {
        // numberOfPixels and numberOfComponents are not used; width and height come from the
        // series. A second call for the same id replaces the earlier buffer in the map.
        CachingImageBuffer buffer = new CachingImageBuffer(this, loader, tracker, imageId,
                CachedImage.getWidthFor(this, imageId), CachedImage.getHeightFor(this, imageId));
        buffers.put(imageId, buffer);
        return buffer;
    }

    public synchronized CachedImage getBuffer(ImageId imageId)
    {
        return (CachedImage) buffers.get(imageId);
    }

    //: frees the pixels that no one holds a token on
    public void releaseUnreferenced()
    {
        // Iterates over a copy taken under the lock, so release runs without holding the lock.
        for (Iterator it = snapshot().iterator(); it.hasNext();)
        {
            CachedImage buffer = (CachedImage) it.next();
            if (buffer.isAllocated() && buffer.isUnreferenced())
            {
                buffer.release();
            }
        }
    }

    public void releaseBuffers()
    {
        for (Iterator it = snapshot().iterator(); it.hasNext();)
        {
            ((CachedImage) it.next()).release();
        }
    }

    /**
     * Copy of the values taken under the lock; callers iterate it unlocked.
     */
    private synchronized List snapshot()
    {
        return new ArrayList(buffers.values());
    }

    @Override
    public void refresh()
    {
        // Frees every buffer's pixels, but the map keeps its entries.
        releaseBuffers();
    }

    @Override
    public ImageSeries getSeries()
    {
        return series;
    }

    @Override
    public synchronized int getImageCount()
    {
        // Counts the buffers created, whether or not their pixels are allocated.
        return buffers.size();
    }

    @Override
    public CachedImage getImageOf(ImageId imageId)
    {
        return getBuffer(imageId);
    }

    //: the bytes of the buffers that hold their pixels
    @Override
    public long getTime()
    {
        // Sums getSize over allocated buffers only. For example, allocated buffers of 1000 and 500
        // bytes plus a released one give 1500.
        long bytes = 0L;
        for (Iterator it = snapshot().iterator(); it.hasNext();)
        {
            CachedImage buffer = (CachedImage) it.next();
            if (buffer.isAllocated())
            {
                bytes += buffer.getSize();
            }
        }
        return bytes;
    }
}
