/*
 * Contract for a tab header that can collapse, expand and expose its model and component.
 */
package com.syrobex.lib.guiutilities.tab;

import javax.swing.JComponent;

public interface TabHeader
{
    void collapseToMinimumSize();
    void expandToPreferredSize();
    TabHeaderModel getModel();
    JComponent getComponent();

    /**
     * Created with new String, so the key is its own instance.
     */
    Object TAB_HEADER_PROPERTY_KEY = new String("TAB_HEADER_PROPERTY_KEY");
}
