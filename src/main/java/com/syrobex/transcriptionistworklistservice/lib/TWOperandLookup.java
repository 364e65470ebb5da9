package com.syrobex.transcriptionistworklistservice.lib;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep;
import com.syrobex.worklistservice.lib.WorklistOperandLookup;

/**
 * Looks the attributes of a match up in a scheduled step of the transcriptionist's worklist, its
 * procedure, order and dictation.
 */
public class TWOperandLookup {

    /**
     * Built once from the property classes of the procedure step, the procedure, the order and the
     * worklist item, in that order. Every user shares this one instance.
     */
    public static final WorklistOperandLookup TW_OPERAND_LOOKUP = new WorklistOperandLookup(
            TranscriptionistWorklistProcedureStep.TranscriptionistProcedureStepProperty.class,
            TranscriptionistWorklistProcedure.TranscriptionistProcedureProperty.class,
            TranscriptionistOrderMetadata.TranscriptionistOrderProperty.class,
            TranscriptionistWorklistItem.TranscriptionistWorklistItemProperty.class);
}
