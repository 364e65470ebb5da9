/*
 * Keeps a JLabel in step with a TabHeaderModel: the constructor registers a model listener, and
 * each model change makes the subclass's updateTabLabel rewrite the label. The label carries this
 * header as a client property under TAB_HEADER_PROPERTY_KEY, so code holding only the component
 * can get back to its header.
 */
package com.syrobex.lib.guiutilities.tab;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class AbstractTabHeader implements TabHeader
{
    private final TabHeaderModel mModel;
    private final JLabel mLabel;

    public AbstractTabHeader(final TabHeaderModel tabHeaderModel)
    {
        this(tabHeaderModel, null);
    }

    public AbstractTabHeader(final TabHeaderModel model, final Icon tabIcon)
    {
        mLabel = new JLabel();
        mLabel.putClientProperty(TAB_HEADER_PROPERTY_KEY, this);

        mModel = model;
        if (tabIcon != null)
        {
            mLabel.setIcon(tabIcon);
        }

        mModel.addModelListener(new TabHeaderModel.TabHeaderModelListener()
        {
            @Override
            public void modelChanged()
            {
                updateTabLabel();
            }
        });

        // Runs before the subclass constructor body, so an updateTabLabel override must not depend
        // on fields of the subclass.
        updateTabLabel();
    }

    public abstract void updateTabLabel();

    @Override
    public JComponent getComponent()
    {
        return mLabel;
    }

    public final JLabel getLabel()
    {
        return mLabel;
    }

    @Override
    public TabHeaderModel getModel()
    {
        return mModel;
    }
}
