/*
 * Directory loader that keeps a SeriesImageCache for its series. initLock creates the cache,
 * flushes it and registers it with the memory monitor. load runs the superclass load, unregisters
 * the cache, refreshes it and traces the series UID with an I/O summary of its frame cache.
 * initLock must therefore run before load or getImageData, both of which read index.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.logging.DebugManager;

public class LockedSeries extends AbstractDirectoryLoader
{
    public SeriesImageCache index;

    public LockedSeries(final DirectoryLock lock, final int i, final TransferQueue reader, final ImageSlot slot)
    {
        super(lock, i, reader, slot);
    }

    public void initLock(final DirectoryLock lock)
    {
        index = new SeriesImageCache(lock, this);
        index.flush();
        AccessControl.getMemoryMonitor().addListener(index);
    }

    public void load()
    {
        super.load();

        AccessControl.getMemoryMonitor().removeListener(index);

        index.refresh();

        logSeriesUid();
    }

    private void logSeriesUid()
    {
        final String uid = getSeriesHeader().getSeriesInstanceUid();
        DebugManager.getDefault().printTrace(uid + ": " + IoMetrics.describeIo(index.getFrameCache()));
    }

    public CachedImage getImageData(final ImageId imageId)
    {
        return index.getImageOf(imageId);
    }

    public SeriesImageCache getIndex()
    {
        return index;
    }
}
