/*
 * Shows the title of a SimpleTabHeaderModel on the label, or empty text while the title is hidden.
 * Collapsing hides the title and expanding shows it again, while the icon stays in place.
 */
package com.syrobex.lib.guiutilities.tab;

import javax.swing.Icon;

public class SimpleTabHeader extends AbstractTabHeader
{
    public SimpleTabHeader(final SimpleTabHeaderModel model, final Icon tabIcon)
    {
        super(model, tabIcon);
    }

    @Override
    public void collapseToMinimumSize()
    {
        getModel().setTitleVisible(false);
    }

    @Override
    public void expandToPreferredSize()
    {
        getModel().setTitleVisible(true);
    }

    @Override
    public void updateTabLabel()
    {
        getLabel().setText(getModel().isTitleVisible() ? getModel().getTitle() : "");
    }

    @Override
    public SimpleTabHeaderModel getModel()
    {
        return (SimpleTabHeaderModel) super.getModel();
    }
}
