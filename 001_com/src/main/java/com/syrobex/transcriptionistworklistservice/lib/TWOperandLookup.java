package com.syrobex.transcriptionistworklistservice.lib;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep;
import com.syrobex.worklistservice.lib.WorklistOperandLookup;

/**
 * Looks the attributes of a match up in a scheduled step of the transcriptionist's worklist.
 */
public class TWOperandLookup {

    public static final WorklistOperandLookup TW_OPERAND_LOOKUP =
            new WorklistOperandLookup(TranscriptionistWorklistProcedureStep.TranscriptionistProcedureStepProperty.class);
}
