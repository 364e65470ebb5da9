package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.DisplayParameters;

/**
 * Display parameters stored per image, keyed by ImageId; copy() yields a separate instance.
 */
public interface ImageDisplayParameters
{
	public ImageDisplayParameters copy();
	public DisplayParameters getDisplayParameters(final ImageId p0);
	public void setDisplayParameters(final ImageId p0, final DisplayParameters p1);
	public void reset();
	public void refresh();
}
