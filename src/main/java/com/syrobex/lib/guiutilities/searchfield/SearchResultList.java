package com.syrobex.lib.guiutilities.searchfield;

import java.util.List;

/**
 * The results of one search, as {@link SearchResult}s.
 */
public interface SearchResultList
{
    /**
     * A raw list whose elements are SearchResults.
     */
    List getResults();
}
