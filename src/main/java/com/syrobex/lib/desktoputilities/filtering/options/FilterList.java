/*
 * List component whose getModel returns FilterListModel directly, so callers need no cast.
 */
package com.syrobex.lib.desktoputilities.filtering.options;

import javax.swing.JList;

public class FilterList extends JList
{

    public FilterList(FilterListModel model)
    {
        super (model);
    }

    @Override
    public FilterListModel getModel()
    {
        return (FilterListModel)super.getModel();
    }
}
