package GuiUtilities.Util;

import GuiUtilities.Layouts.GridLayoutPlus;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A panel of check boxes, one for each label and value; the selection is the values of the
 * checked boxes.
 */
public class CheckBoxGroupPanel extends JPanel
{
    private final LabelValuePair[] mPairs;
    private final List<JCheckBox> mBoxes = new ArrayList<JCheckBox>();

    public CheckBoxGroupPanel(LabelValuePair[] pairs)
    {
        // Copied so that later changes to the caller's array cannot set values against the wrong
        // boxes.
        mPairs = pairs.clone();
        // Transparent so the parent's background shows through.
        setOpaque(false);
        for (LabelValuePair pair : mPairs)
        {
            JCheckBox box = new JCheckBox(pair.getLabel());
            box.setOpaque(false);
            mBoxes.add(box);
            add(box);
        }
    }

    /** Lays the boxes out in the grid, in order. */
    public void setGridLayout(GridLayoutPlus layout)
    {
        setLayout(layout);
        revalidate();
    }

    /** @return The values of the checked boxes, in order. */
    public List getSelection()
    {
        List selection = new ArrayList();
        // Box i belongs to pair i; both are built in the same order.
        for (int i = 0; i < mPairs.length; i++)
        {
            if (mBoxes.get(i).isSelected())
            {
                selection.add(mPairs[i].getValue());
            }
        }
        return selection;
    }

    /** Checks or clears every box. */
    public void selectAll(boolean selected)
    {
        for (JCheckBox box : mBoxes)
        {
            box.setSelected(selected);
        }
    }
}
