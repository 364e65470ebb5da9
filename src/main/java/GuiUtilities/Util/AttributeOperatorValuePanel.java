/*
 * Stacks criteria rows in a vertical GridBag layout, wrapping each row's three editors in its own
 * GridBag sub-panel added as one child, so the list of rows and the child components stay in the
 * same order. Rows are added and removed only at the end, and a row's value editor can be swapped
 * in place when the row replaces it.
 */
package GuiUtilities.Util;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Criteria rows one under the other, one child component a row holding the row's attribute,
 * operator and value editors; the value editor takes the spare width.
 */
public class AttributeOperatorValuePanel extends JPanel
{
    private final List mRows = new ArrayList();

    public AttributeOperatorValuePanel()
    {
        setLayout(new GridBagLayout());
    }

    public void addRow(AttributeOperatorValueGui row)
    {
        JPanel rowPanel = new JPanel(new GridBagLayout());
        GridBagBuilder builder = new GridBagBuilder().setInsets(0, 0, 2, 5).setFill(GridBagConstraints.NONE, 0.0, 0.0);
        rowPanel.add(row.getAttributeComponent(), builder.setLocation(0, 0).getConstraints());
        rowPanel.add(row.getOperatorComponent(), builder.setLocation(1, 0).getConstraints());
        rowPanel.add(row.getValueComponent(), builder.setLocation(2, 0).setInsets(0, 0, 2, 0)
            .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        // The row goes in grid row mRows.size() taken before the add, so the third row added lands
        // at y 2.
        add(rowPanel, new GridBagBuilder().setLocation(0, mRows.size()).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        mRows.add(row);
        revalidate();
        repaint();
    }

    /**
     * Removes the last row.
     */
    public void removeRow()
    {
        if (mRows.isEmpty())
        {
            return;
        }
        mRows.remove(mRows.size() - 1);
        // The last child is the last row's sub-panel, since each addRow adds exactly one child.
        remove(getComponentCount() - 1);
        revalidate();
        repaint();
    }

    public int getNumberOfRows()
    {
        return mRows.size();
    }

    public AttributeOperatorValueGui get(int index)
    {
        return (AttributeOperatorValueGui) mRows.get(index);
    }

    /**
     * Puts the new value editor where the old one is, with the same layout.
     */
    public void replaceValueComponent(Component oldComponent, Component newComponent)
    {
        Container rowPanel = oldComponent.getParent();
        // An editor not yet placed in a row panel has no parent, and the call does nothing.
        if (rowPanel == null)
        {
            return;
        }
        GridBagLayout layout = (GridBagLayout) rowPanel.getLayout();
        // GridBagLayout.getConstraints returns a copy, so it stays valid after the old component
        // is removed.
        GridBagConstraints constraints = layout.getConstraints(oldComponent);
        rowPanel.remove(oldComponent);
        rowPanel.add(newComponent, constraints);
        rowPanel.validate();
        revalidate();
        repaint();
    }
}
