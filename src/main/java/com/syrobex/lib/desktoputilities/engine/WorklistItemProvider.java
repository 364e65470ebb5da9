/*
 * Backend contract used by the searcher: query turns a match expression into a MatchResult, and
 * getItemCount returns a list for a list of search keys. Either method may fail with
 * ServiceException.
 */
package com.syrobex.lib.desktoputilities.engine;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

public interface WorklistItemProvider {

    public MatchResult query(Match query) throws ServiceException;

    public List getItemCount(List searchKey) throws ServiceException;

}
