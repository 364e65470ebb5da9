/*
 * Keeps one RenderPriority per string key, and lets callers offer a priority that replaces the
 * stored one only if it ranks higher. Missing keys read as the lowest priority. Equality and
 * hashing depend only on the stored entries.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PriorityMap {

	private final Map entries;

	public PriorityMap() {
		entries = Maps.newHashMap();
	}

	public PriorityMap(final PriorityMap priorityMap) {
		// Copies the mapping into a new map, so later puts on either instance leave the other
		// unchanged, though the priority objects are shared.
		entries = Maps.newHashMap(priorityMap.entries);
	}

	/**
	 * An absent key always accepts the offer. An equal priority keeps the current entry, since
	 * isHigherThan must hold. Returns whether the priority was stored.
	 */
	public boolean putIfPreferred(final String key, final RenderPriority priority) {
		if (shouldReplace(key, priority)) {
			put(key, priority);
			return true;
		}

		return false;
	}

	public void put(final String key, final RenderPriority priority) {
		// Nulls are rejected, which lets getPriority treat a null lookup as a missing key.
		Preconditions.checkNotNull(key);
		Preconditions.checkNotNull(priority);
		entries.put(key, priority);
	}

	private boolean shouldReplace(final String key, final RenderPriority priority) {
		if (!hasEntry(key)) {
			return true;
		}
		return priority.isHigherThan(getPriority(key));
	}

	private boolean hasEntry(final String key) {
		return entries.containsKey(key);
	}

	public RenderPriority getPriority(final String key) {
		final RenderPriority priority = (RenderPriority) entries.get(key);
		if (priority == null) {
			return RenderPriority.LOWEST;
		}

		return priority;
	}
	
	/**
	 * Order comes from SortableKeyValue's natural ordering, and the result is an immutable
	 * snapshot.
	 */
	public ImmutableList getSortedEntries() {
		final List sortedList = Lists.newArrayList();
		for(final Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
			sortedList.add(new SortableKeyValue((String)entry.getKey(), (RenderPriority)entry.getValue()));
		}
		Collections.sort(sortedList);

		return ImmutableList.copyOf(sortedList);
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("================ Priorities ================\n");
		for(final Object entry : getSortedEntries()) {
			builder.append(entry.toString()+"\n");
		}
		
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + entries.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a PriorityMap.
		if (getClass() != obj.getClass())
			return false;
		
		final PriorityMap other = (PriorityMap) obj;
		if (!entries.equals(other.entries))
			return false;
		return true;
	}

}
