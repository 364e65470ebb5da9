/*
 * Static helpers for oblique reformats: building a reslice from the volume behind an image,
 * freeing the grid slot an image view occupies, and returning a column's first view to its first
 * stack position.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

public class ReformatHelper {

	public static FilterKind createObliqueReformat(Viewer viewer, ImageSeries view, ImageId id, String name, VolumeRenderParameters.FilterType filterType, SeriesLocation seriesLocation) {
		// Defaults allowFallbackToView to true.
		return createObliqueReformat(viewer, view, id, name, filterType, seriesLocation, true);
	}

	
	public static FilterKind createObliqueReformat(Viewer viewer, ImageSeries view, ImageId id, String name, VolumeRenderParameters.FilterType filterType, SeriesLocation seriesLocation, boolean allowFallbackToView) {
		FoviaSourceDataset sourceDataset;
		ProtocolRepository eventBus = viewer.getContext();
		SeriesSet sourceSet = eventBus.getSeriesSet();
		sourceDataset = MprUtils.getVolumeForImageWithFallback(view, id, sourceSet, MprUtils.getVolumeLoaderManager(eventBus), allowFallbackToView);
		FilterKind reslice = MprUtils.createReslice(sourceDataset, name, "OBLIQUE REFORMAT", sourceSet, seriesLocation);
		reslice.setFilterType(filterType);
		// The source dataset is released only after the reslice has been built from it and given
		// its filter type.
		sourceDataset.getDataset().release();
		return reslice;
	}
	
	public static int findGridSlot(ImageView imageView, Grid grid) {
		int reuseSeriesIndex = imageView.getDataSource().findIndexInArea();
		ViewingArea vArea = imageView.getDataSource().getViewingArea();
		// Empties this view's slot in its viewing area with the empty dataset key, then returns
		// that slot's grid index so the caller can refill it.
		vArea.setSeriesKey(reuseSeriesIndex, DatasetKey.empty, new SeriesViewDescription());
		return vArea.getController().indexOfSlot(reuseSeriesIndex, grid);
	}

	

	public static void resetViewLocation(Viewer viewer, int columnIndex, AbsoluteLocation location) {
		ImageView resetView = viewer.getImageLayout().getSeriesView(columnIndex).getView(0);
		resetView.getViewport().getSequence().applyTransform(new StackPositionIndex(0));
		try{
			// Any Throwable from scrolling is swallowed, so the next line, which sets the area
			// location to the rendered image centre, always runs.
			MprUtils.scrollToLocation(resetView, location);
		}catch (Throwable t){
			//allow exception
		}
		resetView.getDataSource().getViewingArea().setLocation(resetView, resetView.getRenderContext().getImageCenterLocation());
	}

}
