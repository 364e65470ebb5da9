/*
 * Right-aligned status strip holding a worklist size label, a status label and a refresh button
 * bound to the given action. searchStarted, searchDone and searchFailed toggle the action's
 * enabled state, set the status icon and text, and start or stop the refresh-age timer, which
 * writes into the same status label. Text and icon changes are posted to the event queue with
 * invokeLater. Action enablement and timer calls run on the caller's thread.
 */
package com.syrobex.lib.desktoputilities.engine.ui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StatusPanel extends JPanel implements WorklistStatusDisplay {

    private static final Icon SEARCH_ERROR_ICON = DesktopUtilitiesGuiCache.loadImage("warning.png", 14, 14);
    private static final Icon SEARCHING_ICON = DesktopUtilitiesGuiCache.loadImage("search.png", 14, 14);

    private Action mRefreshWorklistAction;
    private JLabel mStatusLabel;
    private JLabel mWorklistSizeLabel;

    private final StatusRefresherTimer mSearchStatisticsTimer;

    public StatusPanel(Action refreshWorklistAction) {
        mRefreshWorklistAction = refreshWorklistAction;
        // guiInit must run before the timer is built, because the timer captures mStatusLabel,
        // which guiInit creates.
        guiInit();
        mSearchStatisticsTimer = new StatusRefresherTimer(mStatusLabel);
    }

    private void guiInit() {
        JButton refreshButton = new JButton(mRefreshWorklistAction);
        mStatusLabel = new JLabel("--");
        mWorklistSizeLabel = new JLabel("");

        setLayout(new GridBagLayout());

        GridBagBuilder gridBagBuilder = new GridBagBuilder().setSize(1, 1);

        JLabel spacer = new JLabel();
        spacer.setPreferredSize(new Dimension(5, 1));

        // Right-aligned flow with 3-pixel horizontal gaps; the 5-pixel-wide spacer separates the
        // labels from the button.
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 0));
        labelPanel.add(mWorklistSizeLabel);
        labelPanel.add(mStatusLabel);
        labelPanel.add(spacer);
        labelPanel.add(refreshButton);

        // One cell anchored to the east edge with no fill, so the strip keeps its preferred size.
        add(labelPanel, gridBagBuilder.setLocation(0, 0).setAnchor(GridBagConstraints.EAST)
                .setFill(GridBagConstraints.NONE, 1, 1).getConstraints());
    }

    public void setStatusMessage(final String statusMessage) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                mStatusLabel.setText(statusMessage);
            }
        });
    }

    /**
     * Queued like the text setters, so icon and text updates posted from one thread apply in call
     * order.
     */
    private void setStatusIcon(final Icon icon) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                mStatusLabel.setIcon(icon);
            }
        });
    }

    public void setWorklistSize(final int worklistSize) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Example: 12 gives "12 items in worklist. " with a trailing space.
                mWorklistSizeLabel.setText(worklistSize + " items in worklist. ");
            }
        });
    }

    public void searchStarted() {
        mRefreshWorklistAction.setEnabled(false);
        setStatusIcon(SEARCHING_ICON);
        setStatusMessage("Refreshing worklist...");
    }

    /**
     * stopSearch stops the timer before startTimer restarts it. startTimer resets the refresh time
     * and writes "a few secs ago" into the label directly on this thread, not through the event
     * queue.
     */
    public void searchDone() {
        mRefreshWorklistAction.setEnabled(true);
        setStatusIcon(null);
        stopSearch();
        mSearchStatisticsTimer.startTimer();
    }

    /**
     * The message is queued before the icon, and the timer is stopped so its next tick cannot
     * overwrite the failure message with a refresh age.
     */
    public void searchFailed(String message) {
        mRefreshWorklistAction.setEnabled(true);
        setStatusMessage(message);
        stopSearch();
        setStatusIcon(SEARCH_ERROR_ICON);
    }

    /**
     * Leaves the current label text and icon untouched.
     */
    public void stopSearch() {
        mRefreshWorklistAction.setEnabled(true);
        mSearchStatisticsTimer.stopTimer();
    }

}
