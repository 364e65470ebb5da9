package com.syrobex.worklistservice.lib;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * The third version of the worklist services interface.
 *
 */
public interface WorklistServices3 extends WorklistServices2 {
    /**
     * Query the worklist service for worklist information, except that the worklist rows under the result
     * will not include the report information.
     * @see #query
     */
     MatchResult queryWithoutReports(Match query) throws ServiceException;
}
