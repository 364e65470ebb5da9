/*
 * Adds a title-visibility flag to DefaultTabHeaderModel.
 */
package com.syrobex.lib.guiutilities.tab;

public class SimpleTabHeaderModel extends DefaultTabHeaderModel
{
    private boolean mTitleVisible = true;

    public SimpleTabHeaderModel(final String title)
    {
        super(title);
    }

    public void setTitleVisible(final boolean flag)
    {
        // Listeners are notified on every call, even when the flag does not change.
        mTitleVisible = flag;
        fireModelChanged();
    }

    public boolean isTitleVisible()
    {
        return mTitleVisible;
    }
}
