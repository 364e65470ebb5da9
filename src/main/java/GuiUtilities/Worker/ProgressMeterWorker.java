package GuiUtilities.Worker;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;

/**
 * A worker that reports its progress to a progress meter.
 */
public abstract class ProgressMeterWorker implements Worker
{
    /**
     * Null until set. createCancellableProgressController sets it to its progress dialog.
     */
    private ProgressMeter mProgressMeter;

    public ProgressMeter getProgressMeter()
    {
        return mProgressMeter;
    }

    public void setProgressMeter(ProgressMeter progressMeter)
    {
        mProgressMeter = progressMeter;
    }
}
