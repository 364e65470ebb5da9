package com.syrobex.lib.guiutilities.searchfield;

/**
 * One entry of a search field's result list.
 */
public interface SearchResult
{
    /** The value the entry stands for */
    Object getResult();

    /** Whether choosing the entry selects it, closing the list */
    boolean acceptSelection();

    /** Acts on the entry being chosen */
    void select();
}
