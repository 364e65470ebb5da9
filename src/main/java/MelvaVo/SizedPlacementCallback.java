/*
 * Callback that receives a layout item together with the position and size at which to place it.
 */
package MelvaVo;

import java.awt.geom.Dimension2D;

public abstract interface SizedPlacementCallback
{
	public abstract void apply(LayoutItem item, double x, double y, Dimension2D size);
}
