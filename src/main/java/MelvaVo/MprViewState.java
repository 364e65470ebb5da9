/*
 * Lets MPR code pass a viewport around together with the series context, the image and the frame
 * it came from. Layout and view queries still answer as the wrapped host does. The extra values
 * are fixed at construction and can only be read through the getters.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.series.PersistentImageId;

/**
 * Adds MPR details (context, image id, frame index, loader, flag) to another view state. Every
 * ViewportHost call is forwarded to the delegate.
 */
public class MprViewState implements ViewportHost {
	/**
	 * Grid size, index, count and image views are read from this host at each call, so they follow
	 * its current state rather than a snapshot.
	 */
	private final ViewportHost delegate;
	private final SessionSeries context;
	private final PersistentImageId imageId;
	private final int frameIndex;
	private final SeriesViewDescription loader;
	private final boolean flag;
	private final ViewingArea series;

	/**
	 * delegate, series, context and imageId fail fast with a NullPointerException from
	 * checkNotNull. loader may be null, and frameIndex is taken without a range check.
	 */
	public MprViewState(ViewportHost delegate, ViewingArea series, SessionSeries context, PersistentImageId imageId, int frameIndex, SeriesViewDescription loader, boolean flag) {
		this.delegate = Preconditions.checkNotNull(delegate);
		this.series = Preconditions.checkNotNull(series);
		this.context = Preconditions.checkNotNull(context);
		this.imageId = Preconditions.checkNotNull(imageId);
		this.frameIndex = frameIndex;
		this.loader = loader;
		this.flag = flag;
	}

	public SessionSeries getContext() {
		return context;
	}

	public PersistentImageId getImageId() {
		return imageId;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public SeriesViewDescription getLoader() {
		return loader;
	}

	public boolean isFlagged() {
		return flag;
	}
	
	@Override
	public ImageView getImageView() {
		return delegate.getImageView();
	}

	@Override
	public int getColumns() {
		return delegate.getColumns();
	}

	@Override
	public int getRows() {
		return delegate.getRows();
	}

	@Override
	public int getIndex() {
		return delegate.getIndex();
	}

	@Override
	public int getCount() {
		return delegate.getCount();
	}

	@Override
	public boolean canAccept(ImageSelection cl) {
		// Acceptance is decided by the delegate alone; none of the MPR values are consulted.
		return delegate.canAccept(cl);
	}

	@Override
	public void refresh() {
		delegate.refresh();
	}

	@Override
	public ImageView getActiveImageView() {
		return delegate.getActiveImageView();
	}

	@Override
	public void reset() {
		delegate.reset();
	}
}
