/*
 * Wraps a LayoutStepKey and a label as a KeyedSet that is always active, holds no keys and has no
 * id. Its emptiness and count are read straight from the key. Equality and hashing use both key
 * and label, so entries with the same key but different labels differ.
 */
package MelvaVo;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * A virtual entry built only from a layout key and a label.
 */
public class LayoutStepEntry implements KeyedSet {

	private final LayoutStepKey key;
	private final String label;

	/**
	 * Neither argument is checked. A null key makes isEmpty and getCount throw
	 * NullPointerException, while equals and hashCode accept null.
	 */
	public LayoutStepEntry(LayoutStepKey key, String label) {
		this.key = key;
		this.label = label;
	}
	
	@Override
	public UUID getUuid() {
		// Always throws, because virtual entries have no id.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public Set getKeys() {
		// Always an immutable empty set.
		return Collections.EMPTY_SET;
	}

	@Override
	public boolean isEmpty() {
		// Reports the key's mirrored flag.
		return key.isMirrored();
	}

	@Override
	public int getCount() {
		return key.getCount();
	}
	
	public LayoutStepKey getKey() {
		return key;
	}
	
	public String getLabel() {
		return label;
	}

	/**
	 * Combines the same two fields that equals compares, so equal entries always hash equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so a subclass instance never equals a LayoutStepEntry.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final LayoutStepEntry other = (LayoutStepEntry)obj;
		if (key == null) {
			if (other.key != null) {
				return false;
			}
		} else if (!key.equals(other.key)) {
			return false;
		}
		if (label == null) {
			if (other.label != null) {
				return false;
			}
		} else if (!label.equals(other.label)) {
			return false;
		}
		return true;
	}
	
}
