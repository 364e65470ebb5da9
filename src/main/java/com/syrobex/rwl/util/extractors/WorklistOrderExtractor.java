/*
 * Typed adapter for the generic Extractor over WorklistOrder: implementors provide the
 * WorklistOrder method, and the Object overload casts its argument and forwards to it.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.table.generic.Extractor;

public interface WorklistOrderExtractor extends Extractor {

    public Object extractValue(WorklistOrder order);

    default Object extractValue(Object order) {
        // Any other argument type throws ClassCastException.
        return extractValue((WorklistOrder) order);
    }

}
