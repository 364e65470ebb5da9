/*
 * Adds up per-code-sequence send counts over a chosen set of export destinations. Callers register
 * names with addName, then pass the latest export results to updateCounts. That call rebuilds the
 * totals from scratch, and getCounts exposes them.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CodeSequenceCounter
{
	/**
	 * A set, so adding the same name twice counts its results only once.
	 */
	private final Set selectedNames = new HashSet();
	private final Map counts = new HashMap();

	
	public Map getCounts()
	{
		return CollectionUtilities.finalMap(counts);
	}

	public void addName(String name)
	{
		selectedNames.add(name);
	}

	public void updateCounts(Map exportResults)
	{
		// Totals are rebuilt on each call, so only the results passed in this time are reflected.
		counts.clear();
		for( Iterator it = selectedNames.iterator(); it.hasNext();)
		{
			String name = (String)it.next();
			// Results are looked up by each selected name; entries for other names in the map are
			// ignored.
			PacsSendResult sendResult = (PacsSendResult)exportResults.get(name);
			addCountsFrom(sendResult);
		}
	}

	private void addCountsFrom(PacsSendResult r)
	{
		for( Iterator it2 = r.getSentCounts().entrySet().iterator(); it2.hasNext();)
		{
			Map.Entry n = (Map.Entry)it2.next();
			CodeSequence cs = (CodeSequence)n.getKey();
			Integer count = (Integer)n.getValue();
			addCount(cs, count);
		}
	}

	private void addCount(CodeSequence cs, Integer count)
	{
		Integer oldValue = (Integer)counts.get(cs);
		if(oldValue == null)
		{
			counts.put(cs, count);
		}
		else
		{
			// Counts for the same code sequence from different destinations are summed: 2 from one
			// and 3 from another give 5.
			counts.put(cs, oldValue.intValue() + count.intValue());
		}
	}

}
