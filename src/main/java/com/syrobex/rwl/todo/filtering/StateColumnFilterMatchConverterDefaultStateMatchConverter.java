/*
 * Builds a search match that limits the lock state to any of the states given at construction, as
 * a single EXACTLYIN term inside one clause.
 */
package com.syrobex.rwl.todo.filtering;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;

import java.util.Collection;

public class StateColumnFilterMatchConverterDefaultStateMatchConverter implements StateColumnFilterMatchConverterStateMatchConverter {
    private final Collection mStates;

    public StateColumnFilterMatchConverterDefaultStateMatchConverter(String...inStates) {
        // The varargs are copied into a new list. Calling with no arguments gives an empty list.
        mStates = Lists.newArrayList(inStates);
    }

    @Override
    public Match buildMatch() {
        Term term = new Term(WorklistRequestedProcedure.LockState.getName(), Operator.EXACTLYIN, Operator.joinOperand(mStates));
        return new Match(new Clause(CollectionUtilities.finalList(term)));
    }
}
