package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public abstract class ImageViewSelection implements AttachableOverlay {
	private final ImageView imageView;
	private ImageViewport selection = null;

	public ImageViewSelection(final ImageView imageView_) {
		imageView = imageView_;
	}
	public ImageViewport getViewedPresentation() {
		return this.imageView.getRenderContext();
	}

	public void setSelection(final ImageViewport selection_) {
		// A selection that isAcceptable refuses is stored as null.
		this.selection = (!isAcceptable(selection_)) ? null : selection_;
	}

	public ImageViewport getSelection() {
		return this.selection;
	}

	public abstract boolean isAcceptable(ImageViewport selection_);

	/**
	 * Frames of reference are compared by identity. A null selection never matches.
	 */
	public boolean isSameFrameOfReference(final ImageViewport selection_) {
		if (selection_ == null) {
			return false;
		}
		// Image View Selection with same secondary rendercontext parameter frame of reference
		return getViewedPresentation().getSecondaryImageParameters().getFrameOfReference() == selection_.getSecondaryImageParameters().getFrameOfReference();
	}

	public boolean isSameStudy(final ImageViewport selection_) {
		if (selection_ == null) {
			return false;
		}
		final ImageSeries selectionSeries = selection_.getSeriesModel();
		final ImageSeries compareSeries = getViewedPresentation().getSeriesModel();
		// The same series model instance counts as the same study. Otherwise both series must
		// report their data ready and the same study instance UID.
		if (selectionSeries == compareSeries) {
			return true;
		}
		return selectionSeries.isDataReady() && compareSeries.isDataReady()
				&& selectionSeries.getSeriesHeader().getStudyInstanceUid().equals(compareSeries.getSeriesHeader().getStudyInstanceUid());
	}

	/**
	 * Identity comparison of the series models behind the two views.
	 */
	public boolean isSameSeries(final ImageView compare_) {
		// Checks whether 2 different ImageViews share the same series model.
		final ImageSeries compareSeries = compare_.getDataSource().getSeries();
		return compareSeries == this.imageView.getDataSource().getSeries();
	}
	public ImageView getImageView() {
		return imageView;
	} 
}
