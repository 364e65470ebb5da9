package MelvaVo;

import DataModels.SearchFramework.Match;

/**
 * Feature class representing a match.
 */
public class MatchFeature extends SearchResultFilter
{
	/**
	 * Constructor for this class.
	 *
	 * @param match
	 *            the <code>Match</code> to assign to this Match Feature
	 */
	public MatchFeature(final Match match)
	{
		super(match);
	}

	/**
	 * The criteria is always the PT modality group, whichever match it wraps.
	 */
	@Override
	public NameFormatter getCriteria()
	{
		return NameFormatter.PT;
	}
	
}
