/*
 * Evaluates search-framework Match criteria against worklist items in memory. An item matches when
 * any scheduled procedure step, under any requested procedure of any of its order metadata,
 * satisfies the match. Satisfaction is judged through TWOperandLookup.TW_OPERAND_LOOKUP, which
 * also decides whether a match is supported.
 */
package com.syrobex.transcriptionistworklistservice.lib;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;

public class TranscriptionistWorklistSearchUtilities 
{
	public static List filterItems(Collection items, Match matchCriteria)
	{
		return CollectionUtilities.filter(items, createWorklistMatchPredicate(matchCriteria));		
	}
	
	public static List getNumberOfMatchingItems(List matches, Collection items)
	{
		// Produces one MatchResult per match, in the order given; each match filters the whole
		// collection again, so work grows with matches times items times steps.
		List results = new ArrayList(matches.size());
		
		for (Iterator matchIt = matches.iterator(); matchIt.hasNext();)
		{
			Match match = (Match) matchIt.next();
			
			// The third argument is true when the lookup cannot support the match; the last
			// argument is always false here.
			results.add(MatchResult.create(match, filterItems(items, match).size(), !isSupported(match), false));
		}
		
		return results;
	}
	
	public static Predicate createWorklistMatchPredicate(final Match match)
	{
		return new Predicate()
		{
			@Override
			public boolean evaluate(Object object) 
			{
				// Elements that are not TranscriptionistWorklistItem throw ClassCastException.
				return evaluateMatchAcrossSteps(match, (TranscriptionistWorklistItem)object);
			}
		};
	}
	
	public static boolean isSupported(Match match)
	{
		return match.isSupported(TWOperandLookup.TW_OPERAND_LOOKUP); 
	}
	
	public static Term buildAccessionNumberEqualityTerm(String accessionNumber)
	{
		return new Term(TranscriptionistOrderMetadata.AccessionNumber.getName(), Operator.EQUALS, accessionNumber);
	}
	
	private static boolean evaluateMatchAcrossSteps(Match match, TranscriptionistWorklistItem item)
	{
		boolean value = false;
		
		for (Iterator metadatai = item.getOrderMetadatas().iterator(); metadatai.hasNext();)
		{
			TranscriptionistOrderMetadata metadata = (TranscriptionistOrderMetadata) metadatai.next();
			
			for (Iterator rpi = metadata.getRequestedProcedures().iterator(); rpi.hasNext();)
			{
				TranscriptionistWorklistProcedure rp = (TranscriptionistWorklistProcedure) rpi.next();
				
				for (Iterator spsi = rp.getScheduledProcedureSteps().iterator(); spsi.hasNext();)
				{
					TranscriptionistWorklistProcedureStep sps = (TranscriptionistWorklistProcedureStep) spsi.next();
					
					// Returns on the first satisfied step, and an item with no metadata,
					// procedures or steps never matches. For example, with two metadata entries
					// where only the second holds a satisfying step, the result is true once that
					// step is reached.
					if (match.isSatisfied(sps, TWOperandLookup.TW_OPERAND_LOOKUP))
					{
						return true;
					}
				}
			}
		}
		
		return value;
	}
}
