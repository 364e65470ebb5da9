package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;

/**
 * Captures the series uid, image id and selection state of a view when it is constructed. Later
 * changes to the view are not reflected.
 */
public class ImageDescriptor implements ImageInfo {
	private final String seriesUid;
	private final boolean selected;
	private final ImageId imageId;

	public ImageDescriptor(ImageView view) {
		super();
		this.imageId = imageOf(view);
		this.seriesUid = seriesUidOf(view);
		this.selected = selectedOf(view);
	}

	@Override
	public String getSeriesUid() {
		return seriesUid;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public ImageId getImageId() {
		return imageId;
	}

	private static String seriesUidOf(ImageView view) {
		return view.getDisplayState().getSeries().getHeader().getSeriesInstanceUid();
	}

	private static ImageId imageOf(ImageView view) {
		return view.getImageId();
	}

	private static boolean selectedOf(ImageView views) {
		return views.getDisplayState().getSeriesView().getSelection().isSelected();
	}
}
