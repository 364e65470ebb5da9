/*
 * Maps int keys to non-null values using separate chaining. Each key serves as its own hash; its
 * sign bit is cleared and the result is taken modulo the table length to pick a bucket, and
 * colliding entries are linked through next. An insert that finds the table at its threshold grows
 * the table first. The Object-keyed Dictionary methods unbox Integer keys and delegate to the int
 * versions.
 */
package com.garberex.dicom;

import java.util.Dictionary;
import java.util.Enumeration;

class IntHashtable extends Dictionary implements Cloneable {

	public IntHashtable(int initialCapacity, float loadFactor) {
		if (initialCapacity <= 0 || loadFactor <= 0.0) {
			throw new IllegalArgumentException();
		}
		this.loadFactor = loadFactor;
		table = new HashtableEntry[initialCapacity];
		// Example: the defaults 101 and 0.75 give a threshold of 75.
		threshold = (int) (initialCapacity * loadFactor);
	}

	public IntHashtable(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	public IntHashtable() {
		this(101, 0.75f);
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public synchronized Enumeration keys() {
		return (Enumeration) (new IntHashtableEnumerator(table, true));
	}

	public synchronized Enumeration elements() {
		return (Enumeration) (new IntHashtableEnumerator(table, false));
	}

	public synchronized boolean containsValue(Object value) {

		if (value == null) {
			throw new NullPointerException();
		}

		HashtableEntry tab[] = table;

		for (int i = tab.length; i-- > 0;) {

			for (HashtableEntry e = tab[i]; e != null; e = e.next) {

				if (e.value.equals(value)) {
					return true;
				}
			}
		}

		return false;
	}

	public synchronized boolean containsKey(int key) {
		HashtableEntry tab[] = table;

		int hash = key;

		// Masking the sign bit keeps the index non-negative; for example, key 205 in a 101-slot
		// table lands in bucket 3.
		int index = (hash & 0x7FFFFFFF) % tab.length;

		for (HashtableEntry e = tab[index]; e != null; e = e.next) {

			if ((e.hash == hash) && (e.key == key)) {
				return true;
			}
		}
		return false;
	}

	public synchronized Object lookup(int key) {
		HashtableEntry tab[] = table;

		int hash = key;

		int index = (hash & 0x7FFFFFFF) % tab.length;

		for (HashtableEntry e = tab[index]; e != null; e = e.next) {

			if ((e.hash == hash) && (e.key == key)) {
				return e.value;
			}
		}
		return null;
	}

	public Object get(Object key) {
		if (key instanceof Integer) {
			return lookup(((Integer) key).intValue());
		} else {
			// Any non-Integer key, including null, ends in InternalError rather than a lookup.
			throw new InternalError("key is not an Integer");
		}
	}

	protected void rehash() {
		int oldCapacity = table.length;

		HashtableEntry oldTable[] = table;

		// Capacity grows to 2n+1, so 101 becomes 203 and the threshold becomes 152.
		int newCapacity = oldCapacity * 2 + 1;

		HashtableEntry newTable[] = new HashtableEntry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		table = newTable;

		for (int i = oldCapacity; i-- > 0;) {

			for (HashtableEntry old = oldTable[i]; old != null;) {
				HashtableEntry e = old;

				old = old.next;
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;

				// Entries are pushed onto the head of their new bucket, so the order within a
				// chain can change.
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	public synchronized Object putInt(int key, Object value) {
		if (value == null) {
			throw new NullPointerException();
		}

		HashtableEntry tab[] = table;

		int hash = key;

		int index = (hash & 0x7FFFFFFF) % tab.length;

		for (HashtableEntry e = tab[index]; e != null; e = e.next) {

			// An existing key is replaced in place and its old value returned, without changing
			// count or checking the threshold.
			if ((e.hash == hash) && (e.key == key)) {
				Object old = e.value;

				e.value = value;
				return old;
			}
		}

		// With the default table, the 76th distinct key finds count 75 at the threshold. The table
		// then grows and the insert is retried against the new array, because tab still refers to
		// the old one.
		if (count >= threshold) {
			rehash();
			return putInt(key, value);
		} else {
			HashtableEntry e = new HashtableEntry();
			e.hash = hash;
			e.key = key;
			e.value = value;
			e.next = tab[index];
			tab[index] = e;
			count++;
			return null;
		}
	}

	public Object put(Object key, Object value) {
		if (key instanceof Integer) {
			return putInt(((Integer) key).intValue(), value);
		} else {
			throw new InternalError("key is not an Integer");
		}
	}

	public synchronized Object removeInt(int key) {
		HashtableEntry tab[] = table;

		int hash = key;

		int index = (hash & 0x7FFFFFFF) % tab.length;

		HashtableEntry e = tab[index];

		// prev tracks the predecessor so the matched entry can be unlinked either from the middle
		// of a chain or from the bucket head.
		for (HashtableEntry prev = null; e != null; prev = e, e = e.next) {

			if ((e.hash == hash) && (e.key == key)) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					tab[index] = e.next;
				}

				count--;
				return e.value;
			}
		}
		return null;
	}

	public Object remove(Object key) {
		if (key instanceof Integer) {
			return removeInt(((Integer) key).intValue());
		} else {
			throw new InternalError("key is not an Integer");
		}
	}

	public synchronized void clear() {
		HashtableEntry tab[] = table;

		// Empties every bucket but keeps the current capacity and threshold.
		for (int index = tab.length; --index >= 0;) {
			tab[index] = null;
		}
		count = 0;
	}

	public synchronized Object clone() {
		try {
			IntHashtable t = (IntHashtable) super.clone();
			// The clone gets its own bucket array and copied chains, while the value objects are
			// shared with this table.
			t.table = new HashtableEntry[table.length];

			for (int i = table.length; i-- > 0;) {
				t.table[i] = (table[i] != null) ? (HashtableEntry) table[i]
						.clone() : null;
			}
			return t;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public synchronized String toString() {

		int lastIndex = size() - 1;

		StringBuffer buffer = new StringBuffer();
		// Both enumerators walk the same table in the same order, so the i-th key pairs with the
		// i-th value.
		java.util.Enumeration keys = keys();
		java.util.Enumeration elements = elements();
		buffer.append("{");

		for (int i = 0; i <= lastIndex; i++) {
			String key = keys.nextElement().toString();

			String value = elements.nextElement().toString();
			buffer.append(key + "=" + value);

			if (i < lastIndex) {
				buffer.append(", ");
			}
		}
		buffer.append("}");
		return buffer.toString();
	}

	private HashtableEntry table[];

	private int count;

	private int threshold;

	private float loadFactor;
}
