/*
 * Supplies a Match on demand; EMPTY_MATCH_BUILDER returns a new, empty Match on every call.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataModels.SearchFramework.Match;

public interface MatchExpressionBuilder {

    MatchExpressionBuilder EMPTY_MATCH_BUILDER = new MatchExpressionBuilder() {
        public Match buildMatch() {
            return new Match();
        }
    };

    Match buildMatch();
}
