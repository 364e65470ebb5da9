package com.syrobex.rwl.integration.multimethodreporting.mmodal.audio;

import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalTaskExecutorMultiModalTask;
import com.mmodal.cds.capture.ICaptureRecorder;

/**
 * Typed view of an executor task; the inherited Object overload casts and delegates to this
 * one.
 */
public interface MultiModalCaptureRecorderCaptureRecorderTask extends MultiModalTaskExecutorMultiModalTask {

    /**
     * Runs this task against the given capture recorder.
     * @throws Exception if something goes wrong that M*Modal throws.
     */
    public abstract Object execute(ICaptureRecorder captureRecorder) throws Exception;

    /**
     * The executor must hand over an ICaptureRecorder; any other target fails with
     * ClassCastException before the task's own code runs.
     */
    default Object execute(Object target) throws Exception {
        return execute((ICaptureRecorder) target);
    }
}
