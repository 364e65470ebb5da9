/*
 * Narrows the generic comparable-value extractor to signing items, so table columns can sort them.
 */
package com.syrobex.rwl.tosign.table;

import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public interface SigningItemComparableExtractor extends ComparableExtractor<SigningItem> {

}
