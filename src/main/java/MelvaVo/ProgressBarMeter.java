/*
 * Reports progress as a value on a results panel's progress bar.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;

public class ProgressBarMeter implements ProgressMeter
{
    public final ResultsPanel resultsPanel;

    public ProgressBarMeter(ResultsPanel resultsPanel)
    {
        this.resultsPanel = resultsPanel;
    }

    @Override
    public void advanceMeter(final double percentageDone)
    {
        // The bar update is handed to EventQueueUtilities.invokeNowOrLater rather than run
        // directly, and it switches the bar out of indeterminate mode.
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                resultsPanel.getProgressBar().setIndeterminate(false);
                // percentageDone is a fraction: 0.42 becomes 42, and the int cast truncates, so
                // 0.999 shows 99.
                resultsPanel.getProgressBar().setValue((int)(percentageDone * 100));
            }
        });
    }
}
