/*
 * Applies the same typed-adapter pattern to single requested procedures: implementors handle a
 * WorklistRequestedProcedure, and the Object overload casts and forwards to it, throwing
 * ClassCastException for any other type.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.guiutilities.table.generic.Extractor;

public interface WorklistRequestedProcedureExtractor extends Extractor {

    public Object extractValue(WorklistRequestedProcedure requestedProcedure);

    default Object extractValue(Object requestedProcedure) {
        return extractValue((WorklistRequestedProcedure) requestedProcedure);
    }

}
