/*
 * Contract a status view implements to reflect search start, completion, failure, messages and
 * worklist size.
 */
package com.syrobex.lib.desktoputilities.engine.ui;

public interface WorklistStatusDisplay {

    public void setStatusMessage(String statusMessage);

    public void searchDone();

    public void searchFailed(String message);

    public void searchStarted();

    public void setWorklistSize(int worklistSize);

}
