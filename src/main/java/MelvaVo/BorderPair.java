/*
 * Supplies a primary and a secondary border for a component.
 */
package MelvaVo;

import javax.swing.border.Border;

public abstract interface BorderPair
{
	public abstract Border getPrimaryBorder();
	public abstract Border getSecondaryBorder();
}
