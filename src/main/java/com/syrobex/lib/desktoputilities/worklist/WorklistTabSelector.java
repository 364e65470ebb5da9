/*
 * Declares a single no-argument action, selectWorklistTab, for implementers to perform.
 */
package com.syrobex.lib.desktoputilities.worklist;

public interface WorklistTabSelector {

    void selectWorklistTab();
}
