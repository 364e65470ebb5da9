/*
 * A Swing action labelled "Up" or "Down" that moves the selection in the panel's selection model
 * in the direction fixed at construction.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MoveSelectionAction extends AbstractAction
{
    private final boolean up;
    public final SelectionPanel outer;

    public MoveSelectionAction(SelectionPanel selectionPanel, boolean moveUp)
    {
        super(moveUp ? "Up" : "Down");

        outer = selectionPanel;
        up = moveUp;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        SelectionPanel.getSelectionModel(outer).moveSelection(up);
    }
}
