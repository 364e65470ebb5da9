/*
 * Implemented by tab content that wants to veto or react to its close button.
 */
package com.syrobex.lib.guiutilities.tab;

public interface CloseableTab
{
    void tabCloseButtonPressed();
    boolean isClosingAllowed();
}
