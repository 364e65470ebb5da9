/*
 * Strokes a shape twice with the same cap and join, first in the outline colour and then in the
 * fill colour on top. Both widths are multiplied by the scale factor. Paint and stroke are left
 * set to the fill values afterwards.
 */
package MelvaVo;

import com.syrobex.lib.rendering.renderableobject.DrawStrategy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

public class OutlineDrawStrategy implements DrawStrategy {
	private final Color outlineColor;
	private final Color fillColor;
	private final float outlineWidth;
	private final float fillWidth;
	private final int cap;
	private final int join;

	public OutlineDrawStrategy(Color fillColor, Color outlineColor, float fillWidth, float outlineWidth, int cap, int join) {
		this.outlineColor = outlineColor;
		this.fillColor = fillColor;
		this.outlineWidth = outlineWidth;
		this.fillWidth = fillWidth;
		this.cap = cap;
		this.join = join;
	}

	@Override
	public void draw(Graphics2D graphics, Shape shape, double scaleFactor) {
		graphics.setPaint(outlineColor);
		graphics.setStroke(new BasicStroke(outlineWidth * (float) scaleFactor, cap, join));
		// The outline goes down first so the narrower fill stroke covers its middle. For example,
		// outlineWidth 3, fillWidth 1 and scale 2 give a 6 px outline under a 2 px fill, which
		// leaves 2 px of outline showing on each side.
		graphics.draw(shape);
		graphics.setPaint(fillColor);
		graphics.setStroke(new BasicStroke(fillWidth * (float) scaleFactor, cap, join));
		graphics.draw(shape);
	}
}
