package MelvaVo;

import DataModels.SearchFramework.Match;

/**
 * Feature class representing a match.
 */
public class MatchFeature extends SearchFeature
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
	 * Every MatchFeature reports the MATCH category, whichever match it wraps.
	 */
	@Override
	public NameFormatter getCategory()
	{
		return NameFormatter.MATCH;
	}
	
}
