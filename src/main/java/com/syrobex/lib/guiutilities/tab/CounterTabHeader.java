/*
 * Shows the title built by a CounterTabHeaderModel on the label. Collapsing hides the prefix but
 * keeps the counter, and expanding shows both.
 */
package com.syrobex.lib.guiutilities.tab;

import javax.swing.Icon;

public class CounterTabHeader extends AbstractTabHeader
{
    public CounterTabHeader(final CounterTabHeaderModel model, final Icon tabIcon)
    {
        super(model, tabIcon);
        updateTabLabel();
    }

    @Override
    public void collapseToMinimumSize()
    {
        getModel().setItemVisibility(false, true);
    }

    @Override
    public void expandToPreferredSize()
    {
        getModel().setItemVisibility(true, true);
    }

    @Override
    public void updateTabLabel()
    {
        getLabel().setText(getModel().getTitle());
    }

    @Override
    public CounterTabHeaderModel getModel()
    {
        // The cast holds because the only constructor takes a CounterTabHeaderModel.
        return (CounterTabHeaderModel) super.getModel();
    }
}
