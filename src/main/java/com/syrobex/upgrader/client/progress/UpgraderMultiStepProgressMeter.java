/*
 * Adapts the library multi-step meter so that every step meter it hands out is an
 * UpgraderProgress. The global progress given to the constructor serves two roles: it is the
 * parent meter passed to the superclass, and it is the single target for status text. As a result,
 * status set here or on any step meter lands on the global progress, while meter advances go only
 * to the current step's meter.
 */
package com.syrobex.upgrader.client.progress;

import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;

public class UpgraderMultiStepProgressMeter extends MultiStepProgressMeter {

    private final UpgraderProgress mGlobalProgress;

    public UpgraderMultiStepProgressMeter(final UpgraderProgress globalProgress) {
        super(globalProgress, 1);
        mGlobalProgress = globalProgress;
    }

    @Override
    public UpgraderProgress advanceToNextStep(final double stepWeight) {
        return (UpgraderProgress) super.advanceToNextStep(stepWeight);
    }

    @Override
    public UpgraderProgress getStepMeter() {
        // The wrapper splits the two channels: increments feed the step meter, and status text
        // bypasses it for the global progress.
        final ProgressMeter progress = super.getStepMeter();
        return new UpgraderProgress() {

            @Override
            public void advanceMeter(final double progressIncrement) {
                progress.advanceMeter(progressIncrement);
            }

            @Override
            public void setStatus(final String status) {
                mGlobalProgress.setStatus(status);
            }
        };
    }

    public void setStatus(final String status) {
        mGlobalProgress.setStatus(status);
    }
}
