/*
 * Entry store: add from a series, replace with a list, or look up by series or study.
 */
package MelvaVo;

import java.util.Collection;
import java.util.List;

public abstract interface KvCollectionAccess
{
	public abstract Collection getEntriesFor(SessionSeries series);
	public abstract void addEntry(SessionSeries series);
	public abstract Collection getEntriesForItem(SessionStudy study);
	public abstract void setEntries(List entries);
}
