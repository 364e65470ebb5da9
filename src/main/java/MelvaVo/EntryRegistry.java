/*
 * Contract for a registry of items looked up by ImageKey, with a priority per key and an active
 * flag.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

public interface EntryRegistry extends Actionable
{
	public abstract ImmutableList getItems();

	public abstract Optional findEntry(ImageKey id);

	public abstract void setPriority(ImageKey dataKey, int dataPriority);

	public abstract void setActive(boolean isActive);

}
//EntryRegistry.java
