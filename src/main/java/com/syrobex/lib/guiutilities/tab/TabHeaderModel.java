/*
 * Minimal model contract: headers register to be told when it changes.
 */
package com.syrobex.lib.guiutilities.tab;

public interface TabHeaderModel
{
    void addModelListener(TabHeaderModelListener l);

    interface TabHeaderModelListener
    {
        void modelChanged();
    }
}
