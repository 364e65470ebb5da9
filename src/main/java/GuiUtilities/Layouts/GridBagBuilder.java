package GuiUtilities.Layouts;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Builds GridBagConstraints step by step. Each setter changes the builder and returns it, so
 * values set once carry over to the constraints made later; getConstraints hands out a copy.
 */
public class GridBagBuilder
{
    /**
     * One shared instance: setters change it, so each value stays until set again.
     */
    private final GridBagConstraints mConstraints = new GridBagConstraints();

    public GridBagBuilder setLocation(int gridx, int gridy)
    {
        mConstraints.gridx = gridx;
        mConstraints.gridy = gridy;
        return this;
    }

    public GridBagBuilder setSize(int gridwidth, int gridheight)
    {
        mConstraints.gridwidth = gridwidth;
        mConstraints.gridheight = gridheight;
        return this;
    }

    public GridBagBuilder setFill(int fill, double weightx, double weighty)
    {
        mConstraints.fill = fill;
        mConstraints.weightx = weightx;
        mConstraints.weighty = weighty;
        return this;
    }

    public GridBagBuilder setAnchor(int anchor)
    {
        mConstraints.anchor = anchor;
        return this;
    }

    public GridBagBuilder setInsets(int top, int left, int bottom, int right)
    {
        // A new Insets, not changed fields on the old one, so constraints handed out earlier never
        // see the change.
        mConstraints.insets = new Insets(top, left, bottom, right);
        return this;
    }

    public GridBagBuilder setIPad(int ipadx, int ipady)
    {
        mConstraints.ipadx = ipadx;
        mConstraints.ipady = ipady;
        return this;
    }

    public GridBagConstraints getConstraints()
    {
        // A copy, so later setters do not change constraints already given to a container.
        return (GridBagConstraints) mConstraints.clone();
    }
}
