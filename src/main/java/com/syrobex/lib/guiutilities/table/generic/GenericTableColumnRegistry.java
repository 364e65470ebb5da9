/*
 * Keeps one process-wide map from context-and-identifier keys to column instances, guarded by the
 * class lock through synchronized static methods. register adds a column only when its key is
 * absent and otherwise returns the earlier one, so callers share one instance per key, while
 * lookup and getAllColumns read the same map.
 */
package com.syrobex.lib.guiutilities.table.generic;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GenericTableColumnRegistry {

	/**
	 * Insertion-ordered, so getAllColumns lists a context's columns in the order they were first
	 * registered.
	 */
	private static final Map mTableColumnMap = Maps.newLinkedHashMap();

	public static synchronized GenericTableColumn lookup(Object context, String identifier) {
		return (GenericTableColumn) mTableColumnMap.get(new RegistryKey(context, identifier));
	}

	/**
	 * @return all of the table columns registered for a given context; note that the order of the returned table columns
	 *         is not guaranteed to be the same as you would expect from a table of the given context, but it will
	 *         contain the registered columns
	 */
	public static synchronized ImmutableList getAllColumns(Object context) {

		ImmutableList.Builder builder = ImmutableList.builder();

		for (Entry<RegistryKey, GenericTableColumn> entry : (Set<Entry<RegistryKey, GenericTableColumn>>) mTableColumnMap
				.entrySet()) {
			RegistryKey key = entry.getKey();
			// Context is matched with equals; keys never hold a null context because RegistryKey
			// rejects it.
			if (key.getContext().equals(context)) {
				builder.add(entry.getValue());
			}
		}

		return builder.build();
	}

	public static synchronized GenericTableColumn register(Object context, GenericTableColumn column) {

		// Calling lookup here re-enters the same class lock, which Java monitors allow, so the
		// check and the put happen as one step.
		GenericTableColumn existingColumn = lookup(context, column.getIdentifier());
		if (existingColumn != null) {
			return existingColumn;
		}

		mTableColumnMap.put(new RegistryKey(context, column.getIdentifier()), column);
		return column;
	}

	public static class RegistryKey {

		private final Object mContext;
		private final String mColumnIdentifier;

		public RegistryKey(Object context, String columnIdentifier) {
			// Both parts must be non-null: checkNotNull throws NullPointerException, so lookup and
			// register fail for a null context or identifier.
			mContext = Preconditions.checkNotNull(context);
			mColumnIdentifier = Preconditions.checkNotNull(columnIdentifier);
		}

		public Object getContext() {
			return mContext;
		}

		@Override
		public int hashCode() {
			// hashCode and equals both use identifier and context, keeping keys consistent inside
			// the hash map.
			final int prime = 31;
			int result = 1;
			result = prime * result + mColumnIdentifier.hashCode();
			result = prime * result + mContext.hashCode();
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RegistryKey other = (RegistryKey) obj;
			if (!mColumnIdentifier.equals(other.mColumnIdentifier))
				return false;
			if (!mContext.equals(other.mContext))
				return false;
			return true;
		}

	}
}
