/*
 * Draws a long and a short message into the panel and returns no render parameters.
 */
package Viewer.View3D.Fovia.rendering;

import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeLoadProgressBarUtilities;

import java.awt.Graphics2D;

/**
 * Draws the given (long, short) through VolumeLoadProgressBarUtilities
 */
public class MessageRenderer extends AbstractRenderer
{
	private final String mLongMsg;
	private final String mShortMsg;

	public MessageRenderer(Provider provider, String longMsg, String shortMsg)
	{
		super(provider);
		// Null messages fall back to "Unknown Error", so there is always text to draw.
		mLongMsg=longMsg==null?"Unknown Error":longMsg;
		mShortMsg=shortMsg==null?"Unknown Error":shortMsg;
	}

	@Override
	public ImageRenderParameters render(RenderEvent event)
	{
		Graphics2D g2d = event.getGraphics2d();
		VolumeLoadProgressBarUtilities.drawVolumeLoadMessage(mLongMsg, mShortMsg,
				g2d, event.getPanelSize());
		return null;
	}
}
