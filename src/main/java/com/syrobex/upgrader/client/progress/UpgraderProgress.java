/*
 * A progress meter that also accepts a status string. EMPTY_PROGRESS is one shared instance that
 * ignores both status and meter advances, for callers that need no reporting.
 */
package com.syrobex.upgrader.client.progress;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;

public interface UpgraderProgress extends ProgressMeter {

    void setStatus(String status);

    UpgraderProgress EMPTY_PROGRESS = new UpgraderProgress() {
        @Override
        public void setStatus(final String status) {
            // Do nothing
        }

        @Override
        public void advanceMeter(final double progressIncrement) {
            // Do nothing
        }
    };
}
