/*
 * Callbacks for the start, the list-shaped outcome and the failure of an item-count request.
 */
package com.syrobex.lib.desktoputilities.engine;

import java.util.List;

public interface WorklistItemCountListener {

    public void searchStarted();

    public void handleItemCountResults(List count);

    public void handleFailure(Exception exception);

}
