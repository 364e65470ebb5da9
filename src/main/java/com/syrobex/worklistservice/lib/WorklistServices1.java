package com.syrobex.worklistservice.lib;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

/**
 * The original version of the worklist service.
 *
 */
public interface WorklistServices1 {
    /**
     * Query the worklist service for worklist information.
     * @param query The query to execute.
     * @return The result of the query.
     * @throws ServiceException Thrown if there is an error executing the query.
     */
    MatchResult query(Match query) throws ServiceException;

    /**
     * Get a count of the number of orders matching each clause
     * @param clauses The clauses to be evaluated
     * @return List of counts of the number of orders matching each clause
     */
    List getOrderCount(List clauses) throws ServiceException;
}
