/*
 * Draws a shape as a black fill with a white outline one unit wide, whatever the zoom; the outline
 * is drawn after the fill, so it stays on top. The stroke and white paint stay set on the
 * Graphics2D afterwards.
 */
package MelvaVo;

import com.syrobex.lib.rendering.renderableobject.DrawStrategy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

public class OutlinedShapeDrawStrategy implements DrawStrategy {
	private static final Color fillColor = Color.BLACK;
	private static final Color outlineColor = Color.WHITE;

	@Override
	public void draw(Graphics2D g, Shape shape, double zoom) {
		g.setStroke(new BasicStroke(1.0F));
		g.setPaint(fillColor);
		g.fill(shape);
		g.setPaint(outlineColor);
		g.draw(shape);
	}
}
