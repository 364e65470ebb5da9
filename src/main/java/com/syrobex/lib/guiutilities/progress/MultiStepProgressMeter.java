/*
 * Maps the progress of a sequence of weighted steps onto one global meter, as a fraction of the
 * total weight. Each advanceToNextStep call adds the previous step's weight to the accumulated
 * weight and hands out a step meter whose 0..1 ratio is scaled into the new step's share. Meters
 * from earlier steps go silent once a later step starts. finished reports 1.0 on the global meter.
 */
package com.syrobex.lib.guiutilities.progress;

public class MultiStepProgressMeter {
    private ProgressMeter mGlobalProgressMeter;
    private double mTotalWeight;
    private double mAccumulatedWeight;
    private double mCurrentStepWeight;
    private int mCurrentStepIndex;

    public MultiStepProgressMeter(ProgressMeter globalProgressMeter, double totalWeight) {
        mGlobalProgressMeter = globalProgressMeter;
        mTotalWeight = totalWeight;
        mAccumulatedWeight = 0.0;
        mCurrentStepWeight = 0.0;
        mCurrentStepIndex = 0;
    }


    /**
     * Move to next step and return an associated progress meter.
     * 
     * @param weight - relative weight of this step
     */
    public ProgressMeter advanceToNextStep(double weight) {
        // Folding in the previous step's weight first makes the new step start where the last one
        // ended; with weights 2 then 3 and a total of 10, the second step starts at 0.2.
        mAccumulatedWeight += mCurrentStepWeight;
        mCurrentStepWeight = weight;
        mCurrentStepIndex++;

        advanceCurrentStep(0.0);

        return getStepMeter();
    }

    public void finished() {
        if (mGlobalProgressMeter == null) {
            return;
        }
        mGlobalProgressMeter.advanceMeter(1.0);
    }

    private void advanceCurrentStep(double ratio) {
        if (mGlobalProgressMeter == null) {
            return;
        }

        // Compute ratio complete accross all steps
        double totalIncrement = mAccumulatedWeight + mCurrentStepWeight * ratio;
        // Example: accumulated 2, current weight 3, ratio 0.5 and total 10 give (2 + 1.5) / 10 =
        // 0.35.
        double fractionComplete = totalIncrement / mTotalWeight;

        mGlobalProgressMeter.advanceMeter(fractionComplete);
    }

    public ProgressMeter getStepMeter() {
        return new ProgressMeter() {
            private int mStepIndex = mCurrentStepIndex;

            @Override
            public void advanceMeter(double ratio) {
                // The index is captured when the meter is created, so a meter kept from an earlier
                // step no longer moves the global meter.
                if (mStepIndex == mCurrentStepIndex) {
                    advanceCurrentStep(ratio);
                }
            }
        };
    }
}
