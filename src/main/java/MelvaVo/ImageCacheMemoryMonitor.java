package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Watches the Java heap for the image caches. The caches of the series being loaded register with
 * it (each reports its size in bytes as its time); while they are registered their images are
 * retained. Memory counts as available while a tenth of the heap is free.
 */
public class ImageCacheMemoryMonitor
{
    /**
     * The single shared monitor; every cache registers with this one.
     */
    private static final ImageCacheMemoryMonitor instance = new ImageCacheMemoryMonitor();

    /**
     * Registered trackers, guarded by this object's lock.
     */
    private final List listeners = new ArrayList();

    public static ImageCacheMemoryMonitor getInstance()
    {
        return instance;
    }

    public synchronized void addListener(TimeSource tracker)
    {
        listeners.add(tracker);
    }

    public synchronized void removeListener(TimeSource tracker)
    {
        listeners.remove(tracker);
    }

    public boolean isMemoryAvailable()
    {
        // Passes a tenth of the maximum heap; for example, a 2048 MB maximum gives about 204 MB.
        return AccessControl.getInstance().hasMemoryAvailable(Runtime.getRuntime().maxMemory() / 10);
    }

    //: short of memory, the caches free the pixels that no one holds
    public void trimMemory()
    {
        if (!isMemoryAvailable())
        {
            // Caches are released only when memory is short; otherwise this does nothing.
            AccessControl.getInstance().releaseCache();
        }
    }

    //: true while the cache of a series being loaded holds the image
    public synchronized boolean isRetained(ImageId imageId)
    {
        for (Iterator it = listeners.iterator(); it.hasNext();)
        {
            Object tracker = it.next();
            // Only trackers that are also series views can hold images, so zero-size trackers
            // never retain one.
            if (tracker instanceof ImageSeriesView && ((ImageSeriesView) tracker).getImageOf(imageId) != null)
            {
                return true;
            }
        }
        return false;
    }

    //: the bytes of physical memory of this machine
    public long getPhysicalMemory()
    {
        // Cast to the com.sun.management bean for total physical memory; a JVM whose bean is not
        // of that type throws ClassCastException.
        return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
    }
}
