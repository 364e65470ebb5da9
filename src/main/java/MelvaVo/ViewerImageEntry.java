/*
 * An immutable snapshot of one image slot: its label, image id, selection, ROI completion, whether
 * the view holds a valid image, and whether the viewport's image is a different object from the
 * view's dataset. It is built either from a view and its image info or from a label alone.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;

public class ViewerImageEntry implements ImageRef {
	private final ImageId imageId;
	private final String label;
	private final boolean valid;
	private final boolean selected;
	private final boolean roiComplete;
	private final boolean referenced;

	/**
	 * A label-only entry has every flag false and no image id, so isEmpty is true.
	 */
	public ViewerImageEntry(String label) {
		this.label = label;
		this.valid = false;
		this.selected = false;
		this.roiComplete = false;
		this.referenced = false;
		this.imageId = null;
	}

	public ViewerImageEntry(ImageView view, ImageInfo info) {
		this.selected = view.isSelected();
		this.valid = isValidData(view);
		this.referenced = isReferenced(view);
		this.imageId = info.getImageId();
		this.label = info.getLabel();
		this.roiComplete = info.isRoiComplete();
	}

	private static boolean isValidData(ImageView view) {
		return view.getRenderContext().hasValidImage();
	}

	/**
	 * Compares by reference, so an equal but distinct dataset object still counts as referenced.
	 */
	private static boolean isReferenced(ImageView view) {
		RenderContext context = view.getViewport();
		ImageSeries dataset = view.getDataset();
		return context.getImage() != dataset;

	}

	@Override
	public String getLabel() {
		return label;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isRoiComplete() {
		return roiComplete;
	}

	/** {@inheritDoc} */
	@Override
	public ImageId getImageId() {
		return imageId;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	/**
	 * An entry made from a label alone shows no image.
	 */
	@Override
	public boolean isEmpty() {
		return imageId == null;
	}

	@Override
	public String toString() {
		// A label-only entry "A" prints as "A[ (invalid data) (no imageId)   ]", since empty parts
		// leave their spaces in place.
		String validationText = valid ? "(valid data)" : "(invalid data)";
		String imageIdText = (imageId != null) ? "(imageId:" + imageId.getSeriesHeaderIndex()
				+ ")" : "(no imageId)";
		String selectedText = selected ? "(selected) " : "";
		String roiText = roiComplete ? "(ROI complete)" : "";

		String referencedText = referenced ? "(referenced series)" : "";

		return label + "[ " + validationText + " " + imageIdText + " " + roiText + " "
				+ selectedText + " " + referencedText + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// 1231 and 1237 are the values Boolean.hashCode gives for true and false. Hashing the same
		// six fields that equals compares keeps equal entries hashing alike.
		result = prime * result + ((valid) ? 1231 : 1237);
		result = prime * result + ((imageId == null) ? 0 : imageId.hashCode());
		result = prime * result + ((roiComplete) ? 1231 : 1237);
		result = prime * result + ((referenced) ? 1231 : 1237);
		result = prime * result + ((selected) ? 1231 : 1237);
		result = prime * result + ((label == null) ? 0 : label.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a ViewerImageEntry.
		if (getClass() != obj.getClass())
			return false;
		final ViewerImageEntry other = (ViewerImageEntry) obj;
		if (valid != other.valid)
			return false;
		if (imageId == null) {
			if (other.imageId != null)
				return false;
		}
		else if (!imageId.equals(other.imageId))
			return false;
		if (roiComplete != other.roiComplete)
			return false;
		if (referenced != other.referenced)
			return false;

		if (selected != other.selected)
			return false;
		if (label == null) {
			if (other.label != null)
				return false;
		}
		else if (!label.equals(other.label))
			return false;
		return true;
	}
}
