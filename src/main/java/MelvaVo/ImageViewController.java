package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.volumerendering.lib.client.View3DTransferFunction;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

public interface ImageViewController {
	/**
	 * Whether an annotation can be created for this series, checked per series.
	 */
	public boolean isCreatable(ImageSeries series);
	
	public boolean isEditable(ImageSeries series);
	
	/**
	 * Creates an annotation for one image of the series under the given name.
	 */
	FilterKind createAnnotation(ImageSeries series, ImageId image,
 			SeriesSet handler, String name);

	/**
	 * Sets the view orientation.
	 */
	void setOrientation(ImageView renderer, ViewOrientation orientation);
	
	/**
	 * Sets the volume rendering filter type.
	 */
	void setFilterType(ImageView renderer, VolumeRenderParameters.FilterType filter);

	/**
	 * Applies an image scale factor to the renderer.
	 */
	void setScale(ImageView renderer, double imageScaleFactor);

	/**
	 * Sets the volume rendering transfer function.
	 */
	void setTransferFunction(ImageView renderer,
			View3DTransferFunction transferFunction);

	/**
	 * Positions the annotation at the given pixel coordinates.
	 */
	void positionAnnotation(Viewer imagingHandler, FilterKind filter, int x, int y,
			int width, int height);

	/**
	 * Removes the annotation from the given viewer.
	 */
	void deleteAnnotation(Viewer imagingHandler);
}
