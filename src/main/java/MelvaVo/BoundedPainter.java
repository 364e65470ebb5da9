/*
 * Pairs painting into a Graphics2D with the rectangle the painting covers.
 */
package MelvaVo;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public abstract interface BoundedPainter
{
	public abstract Rectangle2D getBounds();
	public abstract void paint(Graphics2D g);
}
