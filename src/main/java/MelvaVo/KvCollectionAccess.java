package MelvaVo;

import java.util.Collection;
import java.util.List;

/**
 * Reads and writes entries per series, with a lookup by study.
 */
public abstract interface KvCollectionAccess
{
	public abstract Collection getEntriesFor(Series2 series);
	public abstract void addEntry(Series2 series);
	public abstract Collection getEntriesForItem(Study2 study);
	public abstract void setEntries(List entries);
}
