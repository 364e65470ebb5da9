/*
 * Holds image indices as Integers in insertion order and offers size, membership, iteration, an
 * order-sensitive comparison with another set and a printable summary.
 */
package com.syrobex.lib.j2cprotocol;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ActiveImageSet implements Iterable {

	private final Set mActiveImages;

	public ActiveImageSet() {
		mActiveImages = new LinkedHashSet();
	}
	
	public ActiveImageSet(Collection activeImages) {
		//make sure user does not add anything
		mActiveImages = Collections.unmodifiableSet(new LinkedHashSet(activeImages));
	}

	public ActiveImageSet(ActiveImageSet activeImageSet) {
		// Shares the source's underlying set instead of copying it.
		mActiveImages = activeImageSet.mActiveImages;
	}
	
	public int size() {
		return mActiveImages.size();
	}

	public Iterator iterator() {
		return mActiveImages.iterator();
	}
	
	public boolean contains(Object o) {
		return mActiveImages.contains(o);
	}
	
	/**
	 * Matches only when both sets hold equal Integers in the same iteration order, so {1,2}
	 * against {2,1} returns false; a null argument returns false.
	 */
	public boolean imagesMatch(ActiveImageSet targetImages) {
		if(targetImages == null || targetImages.size() != size())
			return false; 
		
		Iterator otherIterator = targetImages.iterator();
		Iterator myIterator = iterator();
		while(otherIterator.hasNext()) {
			if(!(((Integer) otherIterator.next()).equals((Integer) myIterator.next())))
				return false;
		}
		return true;
	}
	
	public String toString() {
		int index;
		// For indices 3 then 7 this yields "Active images: 3 7".
		StringBuffer sb = new StringBuffer("Active images:");
		for(Iterator it = mActiveImages.iterator(); it.hasNext();) {
			index = ((Integer) it.next()).intValue();
			sb.append(" ");
			sb.append(index);
		}
		return sb.toString();
	}
}
