/*
 * Receiver for drops onto a component, which can act on a drop or describe it for a point and
 * operation.
 */
package MelvaVo;

import java.awt.Point;

import javax.swing.JComponent;

public interface DropTargetCallbacks {
	public JComponent getComponent();

	public void onDrop(SelectablePanel selectablePanel, Point location, DropOperation dropOperation);

	public String describeDrop(SelectablePanel target2, Point location, DropOperation dropOperation);
}
