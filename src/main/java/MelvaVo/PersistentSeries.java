/*
 * Volume cache for a series whose files already exist in the directory of the given DirectoryLock.
 * It reports itself as always open and available and stores buffers through storeVolume with a
 * true flag. Attaching an image links its buffer to the image record and loads a preview from the
 * cache directory. Writing an image rebuilds its preview file, then detaches the buffer into the
 * frame cache.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.garberex.dicom.DicomException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * A cache for series that are on persistent storage.  This assumes that
 * all the contents are accessible on disk.
 */
public class PersistentSeries extends AbstractVolumeCache {

    public PersistentSeries(DirectoryLock lock, ImageSeries series, ProgressCallback callback) {
        super(series, lock.getDirectory(), callback);
        // Fails at construction when the directory is missing, rather than on a later read.
        if (!getCacheDirectory().exists()) {
            throw new IllegalStateException("Persistent series directory " + getCacheDirectory() + " does not exist");
        }
    }

    @Override
    public void storeBuffers(List buffers) {
        storeVolume(buffers, true);
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public synchronized void addSeries(CachedImage image) {
        // The image must be a CachingImageBuffer, because of the casts below.
        checkLocked(image, false);
        ImageRecord record = getEntry(image);
        record.attach((CachingImageBuffer)image);
        PreviewImageLoader.loadPreviewImage(record.getDicomObject(), getCacheDirectory(), (CachingImageBuffer)image, getCacheContext());
    }

    @Override
    public void writeImageToFile(CachingImageBuffer buffer) throws IOException, DicomException {
        ImageRecord record = getEntry(buffer);
        record.attach(buffer);
        // The preview id is stamped into the DICOM object only when a preview was produced.
        PreviewImage preview = PreviewImageFactory.createPreview(buffer, getCacheContext(), record.getDicomObject(), true);
        if (preview != null) {
            ImageFileUtilities.setPreviewImageId(record.getDicomObject(), preview.getPreviewId());
        }
        File file = ImsPreviewFiles.getPreviewFile(getCacheDirectory(), getSopInstanceUid(buffer));
        // The old preview file is deleted even when no new preview exists, so a null preview
        // leaves no file behind.
        file.delete();
        record.detach(buffer, getFrameCache());
        if (preview != null) {
            ImageFileUtilities.saveImageDataSafely(preview, file, getCacheDirectory());
        }
    }

    private String getSopInstanceUid(CachingImageBuffer buffer) {
        // Looks up the SOP instance uid in the series header by the buffer's image id; it names
        // the preview file.
        return getCacheContext().getSeriesHeader().getImageSopInstanceUid(buffer.getImageId());
    }

}
