/*
 * Orders persistent preference items ascending by the value nested inside each item's id.
 */
package com.syrobex.rwl.integration.multimethodreporting.template;

import com.syrobex.preferences.persistence.PersistentPreferenceItem;

import java.util.Comparator;

public class PersistencePreferenceItemIdComparator implements Comparator<PersistentPreferenceItem> {

	@Override
	public int compare(PersistentPreferenceItem ppi1, PersistentPreferenceItem ppi2) {
		
		// A null item or a null outer id throws NullPointerException.
		return ppi1.getId().getId().compareTo(ppi2.getId().getId());
	}

}
