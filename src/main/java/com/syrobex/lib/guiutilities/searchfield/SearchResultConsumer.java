package com.syrobex.lib.guiutilities.searchfield;

/**
 * Takes the results of a search, replacing those it showed before.
 */
public interface SearchResultConsumer
{
    /**
     * May be called some time after the search was asked for.
     */
    void updateSearchResults(SearchResultList searchResults);
}
