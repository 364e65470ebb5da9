package MelvaVo;

import FileUtilities.FileOperations;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This class is responsible for caching a series in the temporary file system
 * in a manner available to concurrent systems.
 */
public class TempSeriesCache extends AbstractVolumeCache
{
    /**
     * Whether the directory is created or not. Only accessed in a synchronized
     * block.
     */
    private boolean directoryCreated = false;

    /**
     * Whether the cache is disabled or not.
     */
    private boolean disabled = false;

    public TempSeriesCache(ImageSeries series, ProgressCallback callback) throws IOException
    {
        super(series, seriesCacheDir(series), callback);
    }

    /**
     * Constructs the local cache directory for the given series.
     * 
     * @param series
     *            the series
     * @return the directory
     */
    private static File seriesCacheDir(ImageSeries series) throws IOException
    {
        // Layout is <ImageCache dir>/<study uid>/<series uid>, for example
        // ImageCache/1.2.3/1.2.3.4. The directory is created later by isAvailable, not here.
        String seriesDir = series.getSeriesHeader().getStudyInstanceUid();

        String uid = series.getSeriesHeader().getSeriesInstanceUid();
        File tempDir = TempDirectoryManager.getInstance().getNamedTempDirectory("ImageCache");
        File studyDir = new File(tempDir, seriesDir);
        File seriesDir2 = new File(studyDir, uid);
        return seriesDir2;
    }

    @Override
    public void storeBuffers(List buffers) {
        storeVolume(buffers, false);
    }

    @Override
    public boolean isOpen() {
        // Always reports closed, and addSeries ignores images.
        return false;
    }

    @Override
    public void addSeries(CachedImage image) { }

    @Override
    public boolean isAvailable()
    {
        boolean directoryCreated_;
        // Checking and creating under the lock makes concurrent callers create the directory only
        // once. Once it is created, later calls return true without checking isCacheEnabled.
        // Logging and disableCache run outside the lock.
        synchronized (this)
        {
            if (directoryCreated)
            {
                return true;
            }

            if (!isCacheEnabled())
            {
                return false;
            }

            directoryCreated_ = FileOperations.createDirectory(getCacheDirectory());
            // A failed creation is not remembered here. It is reported and disableCache is called,
            // so a later call may try again only if the cache is still enabled.
            directoryCreated = directoryCreated_;
        }

        if (directoryCreated_)
        {
            DebugManager.getDefault().printTrace("Created temp directory " + getCacheDirectory());
        }
        else
        {
            DebugManager.getDefault().printError("Error creating image temp series directory " + getCacheDirectory());
            disableCache();
        }

        return directoryCreated_;
    }

    @Override
    public boolean isCacheEnabled()
    {
        // Also requires free memory, checked on every call, so the result can change between
        // calls.
        return super.isCacheEnabled() && !disabled && ImageCacheMemoryMonitor.getInstance().isMemoryAvailable();
    }

    /**
     * Write the given buffer to the series cache.
     * 
     * @param buffer
     *            the buffer
     * @throws IOException
     *             if there is a problem writing the series file
     * @throws DicomException
     *             if there is a problem reading the DICOM file
     */
    @Override
    public void writeImageToFile(CachingImageBuffer buffer) throws IOException, DicomException
    {
        getEntry(buffer).write(buffer, getFrameCache());
    }

}
