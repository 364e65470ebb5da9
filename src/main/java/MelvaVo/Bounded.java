/*
 * Exposes an object's rectangular bounds, its size and a scale factor.
 */
package MelvaVo;

import java.awt.Rectangle;
import java.awt.geom.Dimension2D;

public abstract interface Bounded
{
	public abstract Rectangle getBounds();

	public abstract Dimension2D getSize();

	public abstract double getScale();
}
