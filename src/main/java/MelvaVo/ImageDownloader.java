/*
 * Queues one image series for transfer as soon as the downloader is built, then lets a caller poll
 * or block until every image of the series is cached. The listener made in the constructor
 * advances a progress meter for each transferred image and stores any failure in the error field,
 * which cancel also sets. waitForCompletion checks that field and the transfer status errors once
 * a second. When all images are cached, it finishes an image store.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.ThreadBlocker;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ImageDownloader {
    private ImageSeries series;
    private ThreadBlocker blocker;
    private ImageEventDispatcherListener listener;
    /**
     * Set by the listener's transferFailed or by cancel; the wait loop throws with it on its next
     * pass.
     */
    private Throwable error;


    public ImageDownloader(ImageSeries series, final ProgressMeter progressMeter, double percentageComplete) {
        this.series = series;

        blocker = new ThreadBlocker();
        error = null;
        listener = createListener(progressMeter);
        TransferQueue transferQueue = this.series.getTransferQueue();

        this.series.getTransferStatus().addListener(listener);

        // Out-of-range values such as -1 leave the queue's fraction as it was.
        if (percentageComplete >= 0 && percentageComplete <= 1.0)
            transferQueue.setFraction(percentageComplete);

        transferQueue.enqueue(listener,
                Collections.singleton(this.series.getSeriesId()), TransferPriority.NORMAL, false);
    }

    /**
     * Refreshes each image and returns false at the first one not yet cached. A closed series
     * throws, and a ready series with no image ids counts as complete.
     */
    public boolean isComplete() throws SeriesExportException {
        if (series.isClosed()) 
            throw new SeriesExportException("Dataset is closed!");
        if (!series.isReady()) 
            return false;
        for (ImageId id : (List<ImageId>) series.getImageIds()) {
            series.getImage(id).refresh();
            if (!ImageCacheChecker.isCached(series, id))
                return false;
        }
        return true;
    }

    public void waitForCompletion() throws SeriesExportException {
        long startTime = System.currentTimeMillis();
        String errorMessage = "Error occurred during image download for series " + series.getSeriesInfo().getSeriesInstanceUid();

        // Created before waiting begins. It is null when the series directory cannot be created,
        // and in that case nothing is finished.
        ImageStore imageStore = createSeriesStore();

        while (!isComplete()) {

            // Errors reported by the transfer status are checked before the local error field, and
            // only the first one is attached.
            List<Throwable> errors = series.getTransferStatus().getErrors();

            if(!errors.isEmpty()) {
                throw new SeriesExportException(errorMessage, errors.get(0));
            }

            if (error != null) {
                throw new SeriesExportException(errorMessage, error);
            }

            try {
                DebugManager.getDefault().printDebug("Have been waiting for " + ((System.currentTimeMillis() - startTime) / 1000) 
                        + " seconds to complete data transfer -> " + series.getTransferQueue());
                // An interrupt is swallowed, and the loop keeps polling until completion or an
                // error.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }

        // the store is missing when the series directory could not be found
        if (imageStore != null)
            imageStore.finish();

    }


    private ImageStore createSeriesStore(){
        String studyInstanceUid = series.getSeriesInfo().getStudyInstanceUid();
        String seriesInstanceUid = series.getSeriesInfo().getSeriesInstanceUid();

        DicomFileStore seriesDirectoryLocator = new DicomFileStore();
        File seriesDirectory;
        try{
            seriesDirectory = seriesDirectoryLocator.createDirectory(studyInstanceUid, seriesInstanceUid);
        } catch (IOException e) {
            DebugManager.getDefault().printException("Unable to find series directory for " +
                "\nstudyInstanceUid: " + studyInstanceUid +
                ", seriesInstanceUid: " + seriesInstanceUid,  e);
            return null;
        }

        return new ImageStore(seriesDirectory, series, ImageStore.getDefaultMode(), false);
    }

    public void cancel(String message) {
        error = new Throwable(message);
        blocker.cancel(message);
    }

    /**
     * Only imageTransferred and transferFailed do anything; the other callbacks are empty.
     */
    private ImageEventDispatcherListener createListener(final ProgressMeter progressMeter){
        return new ImageEventDispatcherListener(){
            @Override
            public void imageTransferred(ImageStoreObject imageStoreObject) {
                progressMeter.advanceMeter(series.getProgress());
            }

            @Override
            public void transferFailed(Throwable e) {
                error = e;
            }

            @Override
            public void transferStarted() { }

            @Override
            public void imageQueued(ImageId id) { }

            @Override
            public void transferEnded() { }
        };
    }
}
