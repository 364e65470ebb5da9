/*
 * Handles drops of an image view onto another view in the same viewing area by swapping the two.
 * Each drop is first checked by canSwap. If both views show the same film box, the frame swaps the
 * two images. Otherwise the viewing area swaps the two series views.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;

public class ImageEditorTargetListener extends ViewDropListener {
	public ImageEditorTargetListener(final ViewingArea viewingArea) {
		super(viewingArea, DropFlavors.IMAGE_VIEW_FLAVOR);
	}	
	
	@Override
	public boolean acceptTransfer(final Transferable transferable, final ImageView newlySelectedView, final DropTargetDropEvent dtde) {
		Log.trace("In ImageEditorTargetListener: drop method.");
		final ImageView srcView = (ImageView) getTransferData(transferable);
		if (!canSwap(srcView, newlySelectedView)) {
			return false;
		}
		
		final ViewerFrame frame = (ViewerFrame) GuiUtilities.getAncestorOfClass(newlySelectedView, ViewerFrame.class);
		// Both views are known to share one viewing area here, so the choice is only between
		// swapping within one film box or across two.
		if (srcView.getDataSource().equals(newlySelectedView.getDataSource())) {
			frame.onSwapImages(srcView, newlySelectedView);
		} else {
			newlySelectedView.getDataSource().getViewingArea()
				.swapSeriesViews(srcView.getDataSource(), newlySelectedView.getDataSource());
		}
		return true;
	}

	/**
	 * Rejects a drop if any of these hold: the two areas differ or have different contexts, a view
	 * is dropped on itself, either image in the same box is invalid, or either box of a cross-box
	 * swap has an empty series.
	 */
	private boolean canSwap(final ImageView src, final ImageView dest) {
		final FilmBox srcBox = src.getDataSource();
		final FilmBox destBox = dest.getDataSource();
		final ViewingArea srcArea = srcBox.getViewingArea();
		final ViewingArea destArea = destBox.getViewingArea();
		if (!srcArea.getContext().equals(destArea.getContext()) 
				|| !srcArea.equals(destArea) || src.equals(dest)) {
			Log.trace("In ImageEditorTargetListener: drop method rejected drop (location for"
					+ " source not valid).");
			return false;
		}
		if (srcBox.equals(destBox)
				&& (!src.getRenderContext().hasValidImage() || !dest.getRenderContext().hasValidImage())) {
			Log.trace("In ImageEditorTargetListener: drop method rejected drop (can't swap "
					+ "with blank image).");
			return false;
		}
		if (!srcBox.equals(destBox)
				&& (srcBox.getSeries().isEmpty() || destBox.getSeries().isEmpty())) {
			Log.trace("In ImageEditorTargetListener: drop method rejected drop (can't swap "
					+ "with blank series).");
			return false;
		}
		return true;
	}
}
