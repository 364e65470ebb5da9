/*
 * Search result filter for a match whose criteria are always the XA name formatter.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

public class XADatasetType extends SearchResultFilter
{
	public XADatasetType(Match match)
	{
		super(match);
	}

	public NameFormatter getCriteria()
	{
		return NameFormatter.XA;
	}

}
