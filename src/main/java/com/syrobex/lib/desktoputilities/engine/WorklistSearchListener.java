/*
 * Receives a worklist search's start, its result together with its query, and its failure.
 */
package com.syrobex.lib.desktoputilities.engine;

public interface WorklistSearchListener {

    public void searchStarted();

    public void handleSearchResults(WorklistItemSearchResult result);

    public void handleSearchFailure(Exception exception);

}
