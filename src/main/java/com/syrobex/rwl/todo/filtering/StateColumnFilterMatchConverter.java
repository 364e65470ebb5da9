/*
 * Turns a STATE column filter value into a search Match. The constructor registers one state
 * converter for each supported WorklistOrderState, LONG_TERM_PARKED and RESERVED. Both wire and
 * preference conversion take the same path: the first value in the list is checked against that
 * map, and the matching converter builds the match. Reading preferences back gives an empty filter
 * definition for the associated column.
 */
package com.syrobex.rwl.todo.filtering;

import DataModels.SearchFramework.Match;

import com.syrobex.lib.desktoputilities.filtering.ColumnFilterMatchConverter;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.rwl.util.WorklistOrderState;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateColumnFilterMatchConverter extends ColumnFilterMatchConverter {

    private final GenericTableColumn mAssociatedColumn;
    /**
     * Maps each supported WorklistOrderState to the converter that builds its match. It is filled
     * only in the constructor, and its keys decide which states are accepted.
     */
    private final Map mMatchConverterByWorklistOrderState = new HashMap();

    public StateColumnFilterMatchConverter(GenericTableColumn inAssociatedColumn) {
        mAssociatedColumn = inAssociatedColumn;
        // LONG_TERM_PARKED passes two string arguments to its converter, while RESERVED passes
        // one.
        mMatchConverterByWorklistOrderState.put(WorklistOrderState.LONG_TERM_PARKED, new StateColumnFilterMatchConverterDefaultStateMatchConverter(
                "dictate-parked", "addendum-parked"));
        mMatchConverterByWorklistOrderState.put(WorklistOrderState.RESERVED, new StateColumnFilterMatchConverterDefaultStateMatchConverter(
                "dictate-reserved"));
    }

    @Override
    public GenericTableColumn getColumn() {
        return mAssociatedColumn;
    }

    @Override
    public Match convertToWireMatch(List inObjs, MatchConverterLookup inLookup) {
        return createMatch(inObjs);
    }

    @Override
    public Match convertToPreferenceMatch(List inObjs) {
        return createMatch(inObjs);
    }

    @Override
    public boolean isContextual() {
        return true;
    }

    @Override
    public ColumnFilterDefinition convertFromPreferences(Match inMatch, MatchConverterLookup inLookup) {
        // the stored match is not parsed back; an empty filter definition is returned
        return new ColumnFilterDefinition(getColumn(), Collections.EMPTY_LIST);
    }

    private Match createMatch(List<?> inObjs) {
        WorklistOrderState validOrderState = getValidOrderState(inObjs);
        // The get cannot return null here, because getValidOrderState has already confirmed that
        // the key is present. The cast requires every registered converter to be a
        // StateColumnFilterMatchConverterStateMatchConverter.
        return ((StateColumnFilterMatchConverterStateMatchConverter) mMatchConverterByWorklistOrderState.get(validOrderState)).buildMatch();
    }

    private WorklistOrderState getValidOrderState(List<?> inObjs) {
        // Only the first element is examined, and any others are ignored. An empty list throws
        // IndexOutOfBoundsException from get(0). A null element fails the instanceof check, so it
        // is reported as "null".
        Object value = inObjs.get(0);
        if (!(value instanceof WorklistOrderState)) {
            throw new IllegalArgumentException("STATE filter value requires a WorklistOrderState value, not " + value);
        }
        WorklistOrderState worklistOrderState = (WorklistOrderState) value;
        // A WorklistOrderState other than the two registered ones is rejected here, not turned
        // into a match.
        if (!mMatchConverterByWorklistOrderState.containsKey(worklistOrderState)) {
            throw new IllegalArgumentException("Unsupported state filter: " + worklistOrderState.toString());
        }
        return worklistOrderState;
    }
}
