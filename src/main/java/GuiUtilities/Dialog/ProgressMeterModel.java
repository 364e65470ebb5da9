/*
 * Holds a progress fraction under the object's monitor and passes changes to one replaceable
 * listener kept in an atomic reference. advanceMeter stores a new fraction and notifies the
 * listener only when the value differs from the stored one. resetProgressMeterModel detaches the
 * listener by putting the null listener back and zeroes the fraction without notifying anyone.
 */
package GuiUtilities.Dialog;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;

import java.util.concurrent.atomic.AtomicReference;

public class ProgressMeterModel implements ProgressMeter {
    private Double mFractionDone = 0.0;
    private final AtomicReference mProgressMeterListener = new AtomicReference();

    public ProgressMeterModel() {
        this(ProgressMeterListener.NULL_PROGRESS_METER_LISTENER);
    }

    public ProgressMeterModel(final ProgressMeterListener progressMeterListener) {
        this.mProgressMeterListener.set(progressMeterListener);
    }

    public void setProgressMeterListener(final ProgressMeterListener progressMeterListener) {
        this.mProgressMeterListener.set(progressMeterListener);
    }

    public void resetProgressMeterModel() {
        this.mProgressMeterListener.set(ProgressMeterListener.NULL_PROGRESS_METER_LISTENER);
        this.setFractionDone(0.0);
    }

    public synchronized double getFractionDone() {
        return this.mFractionDone;
    }

    private synchronized void setFractionDone(final Double mFractionDone) {
        this.mFractionDone = mFractionDone;
    }

    /**
     * Example: with 0.5 stored, advanceMeter(0.5) does nothing, while advanceMeter(0.6) stores 0.6
     * and then calls handleAdvanceMeter(0.6) on whichever listener is current at that moment.
     */
    public void advanceMeter(final double n) {
        if (Double.valueOf(this.getFractionDone()) != n) {
            this.setFractionDone(n);
            ((ProgressMeterListener) this.mProgressMeterListener.get()).handleAdvanceMeter(n);
        }
    }
}
