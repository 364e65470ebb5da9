/*
 * A volume cache under the system temporary directory that never keeps anything: store and add
 * calls do nothing, it never reports itself open or available, and writeImageToFile throws
 * UnsupportedOperationException.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import java.util.List;

public class TempSeriesDirectory extends AbstractVolumeCache
{
    public TempSeriesDirectory(ImageSeries series, ProgressCallback progressCallback)
    {
        super(series, FileOperations.getSystemTempDir(), progressCallback);
    }

    @Override
    public void storeBuffers(List buffers)
    {
        // no cache for you!
    }

    @Override
    public boolean isOpen()
    {
        return false;
    }

    @Override
    public boolean isAvailable()
    {
        // The first check made while caching is enabled turns caching off, so later checks return
        // at once; either way the answer is false.
        if (!isCacheEnabled())
        {
            return false;
        }

        disableCache();
        return false;
    }

    @Override
    public void addSeries(CachedImage series)
    {
        // no cache for you!
    }

    @Override
    public void writeImageToFile(CachingImageBuffer cachedImage)
    {
        throw new UnsupportedOperationException("Method should never be called " + "since initializeSeriesDir() "
                + "recorded an IO Error.");
    }
}
