/*
 * Base TransferQueue for a reader that serves a single image series, which it opens through a
 * DirectoryLockLoader. acquireReader binds a reader to a session series in a SeriesSet and returns
 * its first image series. createSeriesReader gives a concrete instance whose loading methods do
 * nothing.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.ElementMatcher;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.Set;

public abstract class SingleSeriesReader extends TransferQueue {
    private final DirectoryLockLoader readerFactory;

    public SingleSeriesReader(SeriesHeader header, DirectoryLockLoader readerFactory, boolean directlyAddImages) {
        this.readerFactory = readerFactory;
        // true hands the header over with setSeries, while false uses the match-all element
        // matcher instead.
        if (directlyAddImages) {
            setSeries(header);
        } else {
            setSeriesWithMatcher(header, ElementMatcher.MATCH_ALL_ELEMENT_MATCHER);
        }
    }

    public DirectoryLockLoader getReaderFactory() {
        return readerFactory;
    }


    @Override
    public ImageSeries createReader(DirectoryLock directoryLock, int index) {
        // Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException.
        if (index != 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return getReaderFactory().open(directoryLock, this);
    }

    public static ImageSeries acquireReader(SeriesSet seriesSet, TransferQueue reader, SeriesLocation location) {
        SessionSeries series = seriesSet.getOrCreateSeries(reader.getSeriesHeader(), location);
        // On failure the series is disposed before the exception leaves. A
        // SeriesMultiViewException is rethrown wrapped in an IllegalStateException, and other
        // runtime exceptions are rethrown unchanged.
        try {
            seriesSet.updateSeriesFromImage(series, reader, 1, false);
            return series.getImageSeries(0);
        } catch (SeriesMultiViewException ex) {
            series.dispose();
            throw new IllegalStateException("Should not be trying to replace an exiting series reader in this context.", ex);
        } catch (RuntimeException republish) {
            series.dispose();
            throw republish;
        }
    }

    public static TransferQueue createSeriesReader(SeriesHeader series, DirectoryLockLoader dicomReaderLoader ) {
        // Passes false, so the match-all matcher path is taken. loadDataset, isComplete and
        // supportsPartialLoad all return false, and the other overrides are empty.
        return new SingleSeriesReader(series, dicomReaderLoader, false) {
            @Override
            public boolean loadDataset(Object dataset, Set filter, SeriesPriorityState state, boolean prefetch) {
                return false;
            }
            @Override
            public boolean isComplete() {
                return false;
            }
            @Override
            public boolean supportsPartialLoad() {
                return false;
            }
            @Override
            public void reload() {
            }
            @Override
            public void release() {
            }
            @Override
            public void unloadImage(ImageId imageId) {
            }
            @Override
            public void prefetchImage(ImageId imageId) {
            }
            @Override
            public void setLoadProgress(double progress) {
            }
        };
    }
}
