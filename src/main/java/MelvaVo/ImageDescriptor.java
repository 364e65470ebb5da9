package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;

/**
 * Captures the series uid, image id, selection and load state of a view when it is constructed.
 * Later changes to the view are not reflected.
 */
public class ImageDescriptor implements ImageInfo {
	private final String seriesUid;
	private final boolean selected;
	private final ImageId imageId;
	private final boolean roiComplete;

	public ImageDescriptor(ImageView view) {
		super();
		this.imageId = imageOf(view);
		this.seriesUid = seriesUidOf(view);
		this.selected = selectedOf(view);
		this.roiComplete = imageId != null && view.getDataset().getImageData(imageId).isLoaded();
	}

	@Override
	public String getSeriesUid() {
		return seriesUid;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	/** The label is the series uid. */
	@Override
	public String getLabel() {
		return seriesUid;
	}

	/** Whether the image was fully loaded. */
	@Override
	public boolean isRoiComplete() {
		return roiComplete;
	}

	@Override
	public ImageId getImageId() {
		return imageId;
	}

	private static String seriesUidOf(ImageView view) {
		return view.getDataset().getSeriesHeader().getSeriesInstanceUid();
	}

	private static ImageId imageOf(ImageView view) {
		return view.getCurrentImageId();
	}

	private static boolean selectedOf(ImageView views) {
		return views.isSelected();
	}
}
