/*
 * Writable cache of linked groups fed with worklist orders; the nested extractor supplies each
 * order's group ids.
 */
package com.syrobex.rwl.orderlinking;

import com.google.common.annotations.VisibleForTesting;

import java.util.List;

public interface LinkedOrdersCache extends LinkedOrdersProvider {
    
    void add(Object worklistOrder);

    void remove(Object worklistOrder);

    @VisibleForTesting
    int size();

    interface OrderIdsExtractor {

        List extractOrderIds(Object worklistOrder);

    }

}
