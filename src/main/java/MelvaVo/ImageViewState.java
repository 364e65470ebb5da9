/*
 * Get and set contract for one image view's display state: grid layout and selected element,
 * presentation mode, a reversed flag and an integer index. The absolute location is set directly
 * but read back relative to a frame of reference the caller supplies.
 */
package MelvaVo;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;

public abstract interface ImageViewState {
	public abstract void setLayout(LayoutSettings layout);

	public abstract LayoutSettings getLayout();

	public abstract void setSelection(GridElementLayout selection);

	public abstract GridElementLayout getSelection();

	public abstract AbsoluteLocation getAbsoluteLocation(FrameOfReference frameOfReference);

	public abstract void setAbsoluteLocation(AbsoluteLocation location);

	public abstract ImageDisplayMode getPresentation();

	public abstract void setPresentation(ImageDisplayMode presentation);

	public abstract boolean isReversed();

	public abstract void setReversed(boolean reversed);

	public abstract int getIndex();

	public abstract void setIndex(int index);
}
