/*
 * Transfer queue built only from a series header, using the default element matcher. It reports
 * exactly one dataset, is never complete and does not support partial loads. loadDataset always
 * returns false, and asking for a reader throws. Release, unload, prefetch, progress and reload
 * calls do nothing.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.ElementMatcher;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.Set;

public class SeriesHeaderAdapter extends TransferQueue {

	public SeriesHeaderAdapter(SeriesHeader header) {
		setSeriesWithMatcher(header, ElementMatcher.createDefaultMatcher(false, false, true));
	}
	
	@Override
    public int getNumberOfDatasets() {
		return 1;
	}
	@Override
    public ImageSeries createReader(DirectoryLock lock, int start) {
		// Always throws UnsupportedOperationException, so callers must not request a reader from
		// this queue.
		throw new UnsupportedOperationException("ErrorSeriesReader cannot be used to return a Dataset"); //$NON-NLS-1$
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
    public boolean loadDataset(Object location, Set elementsToLoad, SeriesPriorityState state, boolean disregardPending) {
		return false;
	}
	@Override
    public void release() {
		//do nothing
	}
	@Override
    public void unloadImage(ImageId imageIdentifier) {
		//do nothing
	}
	@Override
    public void prefetchImage(ImageId imageIdentifier) {
		//do nothing
	}
	@Override
    public void setLoadProgress(double p) {
		//do nothing
	}
	@Override
    public void reload() {
		//do nothing
	}
}
