/*
 * Implemented by objects that can supply the TabHeader for their tab.
 */
package com.syrobex.lib.guiutilities.tab;

public interface TabHeaderProvider
{
    TabHeader getTabHeader();
}
