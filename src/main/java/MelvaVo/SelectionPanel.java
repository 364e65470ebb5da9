package MelvaVo;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The recipients as rows of check boxes: a row is checked while its label is visible (selected).
 * Checking or unchecking a row sets the label's visibility and tells the row listener.
 */
public class SelectionPanel
{
    /**
     * One column, with as many rows as there are recipients.
     */
    private final JPanel rows = new JPanel(new GridLayout(0, 1));
    private final JScrollPane component = new JScrollPane(rows);
    /**
     * Keeps the recipients' iteration order, and looks rows up by their label's equals and
     * hashCode.
     */
    private final Map boxes = new LinkedHashMap();
    private RowActionListener rowListener;

    public SelectionPanel(Set/* <ColoredLabel> */recipients)
    {
        for (Iterator i = recipients.iterator(); i.hasNext();)
        {
            final ColoredLabel row = (ColoredLabel) i.next();
            // The listener is added after the box is built, so the initial check fires nothing.
            final JCheckBox box = new JCheckBox(row.getLabel(), row.isVisible());
            box.setToolTipText(row.getTooltip());
            box.setForeground(row.getColor());
            box.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // This also fires for setSelected, so select() reaches the row listener too.
                    rowChanged(row, box.isSelected());
                }
            });
            boxes.put(row, box);
            rows.add(box);
        }
    }

    public void setRowListener(RowActionListener listener)
    {
        rowListener = listener;
    }

    /**
     * Turns the row of the recipient over: checks it, or unchecks a checked one (its button's press
     * takes the recipient off).
     */
    public void select(ColoredLabel row)
    {
        JCheckBox box = (JCheckBox) boxes.get(row);
        // A recipient with no row is ignored.
        if (box == null)
        {
            return;
        }
        box.setSelected(!box.isSelected());
    }

    public JComponent getComponent()
    {
        return component;
    }

    private void rowChanged(ColoredLabel row, boolean selected)
    {
        // Visibility is set first, so the listener sees the new state, and without a listener only
        // the visibility changes.
        row.setVisible(selected);
        if (rowListener == null)
        {
            return;
        }
        if (selected)
        {
            rowListener.rowSelected(row);
        }
        else
        {
            rowListener.rowDeselected(row);
        }
    }
}
