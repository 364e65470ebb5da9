package com.syrobex.lib.guiutilities.progress;

/**
 * Receives progress as a ratio, where 1.0 means complete.
 */
public interface ProgressMeter {
    /** Null object pattern: use when no progress reporting is needed */
    ProgressMeter NULL_PROGRESS_METER = new ProgressMeter() {
        @Override
        public void advanceMeter(double ratio) {
            // do nothing
        }
    };

    void advanceMeter(double ratio);
}
