/*
 * Remote worklist API served through TranscriptionistWorklistProtocol1: one result per Match, a
 * result list for a list of matches, a service property map, and a report fetched by item id.
 */
package com.syrobex.transcriptionistworklistservice.lib;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;
import java.util.Map;

public interface TranscriptionistWorklistServices1
{
	public MatchResult query(Match match) throws ServiceException;

	public List getItemCount(List matches) throws ServiceException;

	public Map getServiceProperties();
	
	public Report getReport(TranscriptionistItemId id) throws ServiceException;
}
