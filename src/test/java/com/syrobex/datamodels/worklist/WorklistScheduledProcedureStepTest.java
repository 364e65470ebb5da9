package com.syrobex.datamodels.worklist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep;
import com.syrobex.datamodels.worklist.transferobject.WorklistScheduledProcedureStepTransferObject1;

import java.util.Date;

import org.junit.jupiter.api.Test;

class WorklistScheduledProcedureStepTest {

    @Test
    void survivesTheTransferObjectRoundTrip() {
        WorklistScheduledProcedureStep step = new WorklistScheduledProcedureStep();
        step.setProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepId, "SPS1");
        step.setProperty(WorklistScheduledProcedureStep.Modality, "CT");
        step.setProperty(WorklistScheduledProcedureStep.ObservationDateTime, new Date(1000));
        step.setProperty(WorklistScheduledProcedureStep.ComputedPatientAge, 42L);

        WorklistScheduledProcedureStep copy = new WorklistScheduledProcedureStepTransferObject1(step).readResolve();

        assertEquals(step, copy);
        assertEquals("SPS1", copy.getScheduledProcedureStepId());
        assertNull(copy.getProperty(WorklistScheduledProcedureStep.CompletionDateTime));
    }

    @Test
    void refusesValuesOfAnotherTypeAndPropertiesOfAnotherModel() {
        WorklistScheduledProcedureStep step = new WorklistScheduledProcedureStep();
        assertThrows(IllegalArgumentException.class,
                () -> step.setProperty(WorklistScheduledProcedureStep.ObservationDateTime, "yesterday"));
        assertThrows(IllegalArgumentException.class,
                () -> step.getProperty(TranscriptionistWorklistProcedureStep.Modality));
    }
}
