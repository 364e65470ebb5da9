package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

/**
 * The <em>ImageView</em> context provides various information 
 * about the image being viewed.
 */
public interface ImageViewContext {
	/** get the image source related with this image view */
	public ImageSeries getImageSource();
	
	/**
	 * get the unique image id of the image this view is displaying
	 */
	public ImageId getImageId();
	
	/**
	 * get the coordinate when this state was saved so it can be restored
	 */
	public Coordinate4D getCoordinate();
	
	/**
	 * render state that needs to be restored
	 */
	public ComponentEventHandler getRenderState();
}
