/*
 * Declares per-image display parameters, keyed by ImageId, with copy, reset and refresh left to
 * implementers.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.DisplayParameters;

public interface ImageDisplayParameters
{
	public ImageDisplayParameters copy();
	public DisplayParameters getDisplayParameters(final ImageId imageId);
	public void setDisplayParameters(final ImageId imageId, final DisplayParameters parameters);
	public void reset();
	public void refresh();
}
