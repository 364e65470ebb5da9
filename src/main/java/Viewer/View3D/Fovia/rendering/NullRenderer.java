/*
 * Fills the panel with black on every render and holds no provider.
 */
package Viewer.View3D.Fovia.rendering;

import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Simply renders a black background.
 */
public class NullRenderer extends AbstractRenderer
{
	public NullRenderer()
	{
		super(null);
	}

	@Override
	public ImageRenderParameters render(RenderEvent event) throws VolumeRenderingException
	{
		Graphics2D g2d = event.getGraphics2d();
		g2d.setColor(Color.BLACK);
		Dimension size = event.getPanelSize();
		// Covers the panel from the origin to its width and height. Null is returned because no
		// image parameters exist.
		g2d.fillRect(0, 0, size.width, size.height);
		return null;
	}
}
