package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.Iterator;

/**
 * The load progress of a key image series. Its images are those of the series its snapshots refer
 * to, so a progress set on it goes to those series, and its progress is the least of theirs. As a
 * CancellationCheck it tells whether a progress has been set, so that the series of snapshots added
 * later are given it too.
 */
public class ScaleFactorController implements CancellationCheck
{
    /**
     * Guarded by this object's lock.
     */
    private boolean applied = false;

    @Override
    public synchronized boolean isCancelled()
    {
        return applied;
    }

    public void resetImage(ImageId imageId, ImageSeries reader)
    {
        if (reader != null)
        {
            // The reader must be a KeyImageSeries; any other series fails on the cast.
            ImageSnapshot snapshot = ((KeyImageSeries) reader).getImage(imageId);
            snapshot.getDataset().getImageSource().prefetchImage(snapshot.getImageId());
        }
    }

    public void applyScale(double progress, ImageSeries reader)
    {
        synchronized (this)
        {
            // Set before the null check, so a progress given before the reader exists still counts
            // as set.
            applied = true;
        }
        if (reader == null)
        {
            return;
        }
        for (Iterator i = reader.getImageIds().iterator(); i.hasNext();)
        {
            ((KeyImageSeries) reader).getImage((ImageId) i.next()).getDataset().getImageSource().setLoadProgress(progress);
        }
    }

    //: the least progress of the snapshots' series, 0 before the reader exists
    public double computeScale(ImageSeries reader)
    {
        if (reader == null)
        {
            return 0.0;
        }
        // Starts at 1.0, so a reader with no images reports complete. Series at 0.4 and 0.9 give
        // 0.4.
        double progress = 1.0;
        for (Iterator i = reader.getImageIds().iterator(); i.hasNext();)
        {
            TransferQueue source = ((KeyImageSeries) reader).getImage((ImageId) i.next()).getDataset().getImageSource();
            progress = Math.min(progress, source.getLoadProgress());
        }
        return progress;
    }
}
