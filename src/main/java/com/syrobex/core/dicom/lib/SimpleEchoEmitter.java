/*
 * Quartz job that checks connectivity by sending one DICOM C-ECHO. Each run opens an association
 * through the connector controller on the injected executor, sends the echo and records the
 * outcome. It then closes the association, even when the echo throws. If opening fails, the run
 * records the error and returns with nothing to close. Echo failures are recorded and not
 * rethrown, so the job itself completes normally.
 */
package com.syrobex.core.dicom.lib;

import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.PacsDomain;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.dcm4che2.net.Association;
import org.dcm4che2.net.DimseRSP;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class SimpleEchoEmitter implements Job {

    private final EventRecorder mEventRecorder;
    private final DicomConnectorController mController;
    private final Executor mExecutor;

    @Inject
    SimpleEchoEmitter(
        EventRecorderFactory factory,
        DicomConnectorController controller,
        Executor executor) {
        mEventRecorder = factory.newEventRecorder(getClass());
        mController = controller;
        mExecutor = executor;
    }

    @Override
    public void execute(JobExecutionContext context) {
        Association association;
        try {
            // The injected executor is handed to the controller for the association's work.
            association = mController.open(mExecutor);
        } catch (DicomException e) {
            mEventRecorder.error(
                "8dd51b8e-dd2e-49cd-a8ae-ccaf7ee24763", e,
                "Failed to open connection using connector {1}",
                mEventRecorder.newArgument("DICOM connector", mController));
            return;
        }
        try {
            tryEcho(association);
        } finally {
            // close runs in finally, so an unchecked exception from the echo still releases the
            // association.
            mController.close(association);
        }
    }

    private void tryEcho(Association association) {
        try {
            DimseRSP echoResponse = association.cecho();
            // next() waits for the first response; when it returns false, the command and dataset
            // are still recorded as they stand.
            if (echoResponse.next()) {
                mEventRecorder.info(
                    "9d9350c8-5966-40d8-9490-3bec398bf56b",
                    "Successful echo using association {1}. Response command is {2} with dataset {3}",
                    mEventRecorder.newArgument(PacsDomain.association, association),
                    mEventRecorder.newArgument(PacsDomain.dicomCommand, echoResponse.getCommand()),
                    mEventRecorder.newArgument(PacsDomain.dicomDataset, echoResponse.getDataset()));
            } else {
                mEventRecorder.info(
                    "c5154904-3b69-42f2-ae1d-550ffeaf5da1",
                    "No response to echo using association {1}. Response command is {2} with dataset {3}",
                    mEventRecorder.newArgument(PacsDomain.association, association),
                    mEventRecorder.newArgument(PacsDomain.dicomCommand, echoResponse.getCommand()),
                    mEventRecorder.newArgument(PacsDomain.dicomDataset, echoResponse.getDataset()));
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared, so the
            // scheduler's thread can still see the interruption.
            Thread.currentThread().interrupt();
            mEventRecorder.error(
                "573ec8e5-16b0-430e-a396-c520cdfcdcc4", e,
                "Interrrupted while attempting to echo using association {1}",
                mEventRecorder.newArgument(PacsDomain.association, association));
        } catch (IOException e) {
            mEventRecorder.error(
                "c843fc5f-6073-40f9-a229-3d2015548c60", e,
                "Failed to emit echo on association {1}",
                mEventRecorder.newArgument(PacsDomain.association, association));
        }
    }
}
