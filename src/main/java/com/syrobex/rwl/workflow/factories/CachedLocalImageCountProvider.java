package com.syrobex.rwl.workflow.factories;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.util.ImageCountListener;
import com.syrobex.rwl.util.LocalImageCountProvider;
import com.syrobex.worklist.workflow.FeatureUnavailableException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * This class is a wrapper around another LocalImageCountProvider which caches the image counts for speed. It runs the
 * getImageCounts calls in a different thread to not lock up the GUI. Once the image counts are refreshed, a change
 * listener is notified.<br>
 * <br>
 * The {@link Set} passed in to the refresh method serves two purposes. First, it tells the CachedLocalImageCountProvider
 * that the image counts need to be refreshed, and so the cache will be replaced. Second, the
 * CachedLocalImageCountProvider will run {@link LocalImageCountProvider#getImageCounts(Set)} on this set.<br>
 * <br>
 * This class is threadsafe.
 */
public class CachedLocalImageCountProvider implements LocalImageCountProvider {
    /**
     * Guards the cached map and the stored exception so a refresh swaps them together and readers
     * never see a half-finished state.
     */
    private final Object mLock = new Object();

    private Map mImageCountMap = new HashMap();
    private final LocalImageCountProvider mImageCountProvider;
    private final LastInExecutor mLastInExecutor = new LastInExecutor();
    private ImageCountListener mImageCountListener;
    private FeatureUnavailableException mFeatureUnavailableException = null;

    /**
     * Construct a CachedLocalImageCountProvider.
     * 
     * @param imageCountProvider
     *            The provider which will actually get the image counts.
     */
    public CachedLocalImageCountProvider(final LocalImageCountProvider imageCountProvider) {
        mImageCountProvider = imageCountProvider;
    }

    /**
     * Refresh the image counts of the given orderList. The image counts are refreshed in the background, replacing the
     * cached map of accession number -&gt; image count. Once the image count is refreshed, a change listener is
     * notified.
     * 
     * @param orderList
     *            The set of orders whose image counts are to be calculated.
     */
    public void refresh(final Set orderList) {
        // Refreshes go through a LastInExecutor, so when several requests arrive while one is
        // still running, only the newest one runs afterwards and the older ones are dropped.
        mLastInExecutor.execute(new Runnable() {
            @Override
            public void run() {
                refreshPrivate(orderList);
            }
        });
    }

    /**
     * Runs on the executor thread. It builds a whole new map and only then swaps it in, so readers
     * never see a partly filled map.
     */
    public void refreshPrivate(final Set orders) {
        try {
            // An empty set skips the wrapped provider and stores an empty cache, so every lookup
            // afterwards returns -1.
            final Map counts = (orders.isEmpty() ? Collections.emptyMap() : mImageCountProvider.getImageCounts(orders));
            final HashMap countMap = new HashMap();
            for (final Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                // The cache is keyed by accession number and not by order object, so lookups match
                // any order that has the same accession number. If two orders share a number, the
                // last one put in wins.
                countMap.put(((WorklistOrder) entry.getKey()).getAccessionNumber(), entry.getValue());
            }
            synchronized (this.mLock) {
                this.mImageCountMap = countMap;
                // A successful refresh clears an earlier failure, so getters return counts again.
                this.mFeatureUnavailableException = null;
            }
        }
        catch (FeatureUnavailableException exception) {
            // The old map is kept, but getters now throw until a later refresh succeeds.
            synchronized (this.mLock) {
                this.mFeatureUnavailableException = exception;
            }
        }
        // Runs after success and after failure alike, so the listener also hears about a refresh
        // that failed.
        this.fireListener();
    }

    /**
     * Fire the imageCountRefreshed event.
     */
    private void fireListener() {
        // The listener is always called on the Swing event thread, so it may touch the GUI
        // directly.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (mImageCountListener != null) {
                    mImageCountListener.imageCountRefreshed();
                }
            }
        });
    }

    @Override
    public Integer getImageCount(final WorklistOrder worklistOrder) throws FeatureUnavailableException {
        // Read outside mLock, so the result can lag behind a refresh that is still running. The
        // stored exception is wrapped in a new one for each call.
        if (mFeatureUnavailableException != null) {
            throw new FeatureUnavailableException(mFeatureUnavailableException);
        }
        synchronized (mLock) {
            return getImageCountFromMap(mImageCountMap, worklistOrder);
        }
    }

    private static Integer getImageCountFromMap(final Map imageCountMap, final WorklistOrder worklistOrder) {
        // A missing entry gives -1, the same value the wrapped provider uses when it has no count.
        Integer imageCount = (Integer) imageCountMap.get(worklistOrder.getAccessionNumber());
        if (imageCount == null) {
            imageCount = -1;
        }
        return imageCount;
    }

    /**
     * Set the ImageCountListener to be notified when image counts are refreshed.
     * 
     * @param imageCountListener
     *            The listener to set.
     */
    public void setImageCountListener(final ImageCountListener imageCountListener) {
        mImageCountListener = imageCountListener;
    }

    @Override
    public Map getImageCounts(final Set orders) throws FeatureUnavailableException {
        // Checked before mLock is taken, just like getImageCount. The whole result is then built
        // under one lock, so every count in it comes from the same refresh.
        if (mFeatureUnavailableException != null) {
            throw new FeatureUnavailableException(mFeatureUnavailableException);
        }

        final Map map;
        synchronized (mLock) {
            map = new HashMap();
            for (WorklistOrder worklistOrder : (Set<WorklistOrder>) orders) {
                map.put(worklistOrder, getImageCountFromMap(mImageCountMap, worklistOrder));
            }
        }

        return map;
    }
}
