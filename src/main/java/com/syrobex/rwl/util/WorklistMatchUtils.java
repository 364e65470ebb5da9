/*
 * Checks whether any order in a list has a scheduled procedure step priority equal to a given
 * key's code. It does this by running a one-term search match through
 * WorklistSearchUtilities.filterOrders.
 */
package com.syrobex.rwl.util;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;

import java.util.List;

public final class WorklistMatchUtils {    
    
    private WorklistMatchUtils() {  
        
    }
    
    public static boolean findPriorityKey(List worklistOrders, WorklistPropertyKey key) {
        // Only whether the filtered list is empty matters; the matched orders themselves are
        // thrown away.
        List filteredOrders = WorklistSearchUtilities.filterOrders(worklistOrders, buildMatch(key));
        return !filteredOrders.isEmpty();
    }

    
    private static Match buildMatch(WorklistPropertyKey key) {
        return new Match(new Clause(new Term(WorklistScheduledProcedureStep.ScheduledProcedureStepPriority.getName(), Operator.EQUALS, key.getCode())));
    }    
    
}
