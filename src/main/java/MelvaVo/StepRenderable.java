package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Graphics2D;

/**
 * Paints content into a given width and height at a scale factor. NONE paints nothing, for places
 * that need a renderable but should draw nothing.
 */
public interface StepRenderable {
	StepRenderable NONE = new StepRenderable() {
		@Override
		public void paint(Graphics2D g, int width, int height, ScaleFactor factor) {
		}
	};

	void paint(Graphics2D g2D, int width, int height, ScaleFactor factor);
}
