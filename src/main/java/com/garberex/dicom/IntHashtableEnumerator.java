/*
 * Walks a bucket array from the last index down to zero, following each chain from head to tail,
 * and yields either boxed keys or values. hasMoreElements caches the entry it finds in nextEntry
 * so the following nextElement returns it. nextElement also searches on its own, so it works
 * without a preceding check.
 */
package com.garberex.dicom;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class IntHashtableEnumerator implements Enumeration {

    IntHashtableEnumerator(HashtableEntry table[], boolean keys) {
        this.table = table;
        this.returnKeys = keys;
        this.index = table.length;
    }

    public boolean hasMoreElements() {
        if (nextEntry != null) {
            return true;
        }
        while (index-- > 0) {
            if ((nextEntry = table[index]) != null) {
                return true;
            }
        }
        return false;
    }

    public Object nextElement() {
        if (nextEntry == null) {
            while ((index-- > 0) && ((nextEntry = table[index]) == null));
        }
        if (nextEntry != null) {
            HashtableEntry e = nextEntry;
            nextEntry = e.next;
            return returnKeys
                    ? new Integer(e.key)
                    : e.value;

        }
        throw new NoSuchElementException("IntHashtableEnumerator");
     }

    boolean returnKeys;

    int index;

    HashtableEntry table[];

    HashtableEntry nextEntry;
}
