/*
 * Holds one key/value pair of an int-keyed hash table and links to the next entry in the same
 * bucket chain.
 */
package com.garberex.dicom;

class HashtableEntry {
    int hash;
    int key;
    Object value;
    HashtableEntry next;

    /**
     * Copies the rest of the chain recursively, while the value object is shared rather than
     * copied.
     */
    protected Object clone() {
        HashtableEntry entry = new HashtableEntry();
        entry.hash = hash;
        entry.key = key;
        entry.value = value;
        entry.next = (next != null)
                     ? (HashtableEntry) next.clone()
                     : null;
        return entry;
    }
}
