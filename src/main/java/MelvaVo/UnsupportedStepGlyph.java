/*
 * Paints a placeholder for an unsupported step in three layers. First a diagonal cross over the
 * whole area, then the label drawn twice as a shadow, then the label itself on top.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.UIManager;

public class UnsupportedStepGlyph implements StepRenderable
{
	private static final String UNSUPPORTED_STEP_LABEL = "Unsupported Step";

	private final StepRenderable foregroundPainter = new TextLabel(UNSUPPORTED_STEP_LABEL);
	private final TextLabel shadowPainter = new TextLabel
	(
		UNSUPPORTED_STEP_LABEL,
		UIManager.getColor("Label.background"),
		new Color(0, 0, 0, 255),
		null
	);

	@Override
	public void paint(Graphics2D g, int width, int height, ScaleFactor factor)
	{
		drawCross(g, width, height, factor);

		// Draw the shadow
		Graphics graphics = g.create();
		// Translations accumulate on the copy, so the shadow is drawn at offset (1,1) and then at
		// (1,0). The copy is then disposed, which leaves g untranslated.
		graphics.translate(1, 1);
		shadowPainter.paint((Graphics2D)graphics, width, height, factor);
		graphics.translate(0, -1);
		shadowPainter.paint((Graphics2D)graphics, width, height, factor);
		graphics.dispose();

		// Draw the main text
		foregroundPainter.paint(g, width, height, factor);
	}

	private void drawCross(Graphics2D g, int width, int height, ScaleFactor factor)
	{
		Graphics2D cross = (Graphics2D)g.create();
		cross.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		cross.setColor(UIManager.getColor("Label.foreground"));
		// The stroke width is 2 scaled by the factor. The rendering hint, colour and stroke stay
		// on this copy and do not carry over to g.
		cross.setStroke(new BasicStroke(factor.scale(2.0F)));

		cross.drawLine(0, 0, width, height);
		cross.drawLine(width, 0, 0, height);

		cross.dispose();
	}
}
