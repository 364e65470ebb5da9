/*
 * Keeps a label showing how long ago the last refresh finished. startTimer records the time and
 * writes the text at once, then a Swing timer rewrites it every minute; stopTimer freezes the last
 * text shown.
 */
package com.syrobex.lib.desktoputilities.engine.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

import org.apache.commons.lang.time.DurationFormatUtils;

public class StatusRefresherTimer {

    /**
     * One minute in milliseconds, which is both the tick period and the granularity of the label.
     */
    private static final int UPDATE_STATUS_INTERVAL = 60 * 1000;

    private final Timer mUpdateStatusLabelTimer;
    private final JLabel mStatusLabel;
    private long mLastRefresh;

    public StatusRefresherTimer(JLabel statusLabel) {
        mStatusLabel = statusLabel;
        mLastRefresh = System.currentTimeMillis();
        mUpdateStatusLabelTimer = new Timer(UPDATE_STATUS_INTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateStatusLabel();
            }
        });
    }

    public void startTimer() {
        mLastRefresh = System.currentTimeMillis();
        mUpdateStatusLabelTimer.start();
        updateStatusLabel();
    }

    public void stopTimer() {
        mUpdateStatusLabelTimer.stop();
    }

    private void updateStatusLabel() {
        if (mLastRefresh > 0) {
            mStatusLabel.setText(getLastUpdateString());
        }
    }

    private String getLastUpdateString() {
        long diff = System.currentTimeMillis() - mLastRefresh;

        // Below 50000 ms, five sixths of the interval, the label stays vague.
        if (diff < (UPDATE_STATUS_INTERVAL * 5) / 6) {
            return "Last refreshed a few secs ago.";
        }

        // total elapsed seconds and minutes; a time within 5 seconds of the next minute is rounded up to it
        int seconds = Integer.parseInt(DurationFormatUtils.formatDuration(diff, "s"));
        if (seconds >= 55) {
            // add in another 5s
            diff = diff + 5000;
        }
        // Examples: 175000 ms is 175 s, which becomes 180000 ms and reads "3 mins"; 170000 ms
        // becomes 175000 ms and reads "2 mins"; 50000 to 54999 ms gives 0 minutes, which is shown
        // as "1 min".
        int minutes = Integer.parseInt(DurationFormatUtils.formatDuration(diff, "m"));
        if (minutes <= 1) {
            return "Last refreshed 1 min ago.";
        } else {
            return "Last refreshed " + minutes + " mins ago.";
        }
    }

}
