/*
 * Produces the search Match used to filter on state.
 */
package com.syrobex.rwl.todo.filtering;

import DataModels.SearchFramework.Match;

public interface StateColumnFilterMatchConverterStateMatchConverter {
        Match buildMatch();
    }
