/*
 * Shows a status label and an icon-only refresh button that ask a listener to reload one order,
 * and shows the progress of that request. Triggering the action, by button or F5, calls
 * refreshStarted. That call disables the action, stops the status timer and shows a searching
 * message, and then the panel's item id goes to the listener. The owner must then call refreshDone
 * or refreshFailed, the only calls that re-enable the action; refreshDone also restarts the timer
 * that was given the status label. The action starts disabled, so nothing can be triggered until
 * one of those two is called.
 */
package com.syrobex.rwl.workflow.patientrecord;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.engine.ui.StatusRefresherTimer;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.ActionBuilder;
import com.syrobex.lib.logging.DebugManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A panel with a refresh button to re-fetch order info,
 * and a status label with feedback for the refresh operation.
 */
@SuppressWarnings("serial")
public class OrderRefreshPanel extends JPanel {

    private static final Icon REFRESH_ICON = DesktopUtilitiesGuiCache.loadImage("refresh.png");
    private static final Icon SEARCHING_ICON = DesktopUtilitiesGuiCache.loadImage("search.png", 14, 14);
    private static final Icon SEARCH_ERROR_ICON = DesktopUtilitiesGuiCache.loadImage("warning.png", 14, 14);

    /**
     * F5 with no modifiers; used both for the action's key binding and for the key name shown in
     * its tooltip.
     */
    private static final int REFRESH_KEY = KeyEvent.VK_F5;

    // identifies the order this panel is associated to.
    private final UniversalWorkflowItemId mUniversalItemId;

    private final Action mRefreshAction;
    private JLabel mStatusLabel;
    /**
     * Built around the status label; refreshStarted and close stop it, and only refreshDone starts
     * it.
     */
    private final StatusRefresherTimer mUpdateStatusLabelTimer;
    private final OrderRefreshListener mListener;

    public OrderRefreshPanel(final UniversalWorkflowItemId universalItemId, final OrderRefreshListener listener) {
        mUniversalItemId = universalItemId;
        mListener = listener;

        mRefreshAction = createRefreshAction();
        // Disabled until the owner reports a finished or failed refresh, so no refresh can be
        // requested before then.
        mRefreshAction.setEnabled(false);

        guiInit();
        // The focused-window input map is used, so a binding placed there fires while any
        // component in the window has focus, not only this panel.
        GuiUtilities.installAccelerator(mRefreshAction, getActionMap(), getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));

        // Must follow guiInit, which creates mStatusLabel; created before it, the timer would
        // receive null.
        mUpdateStatusLabelTimer = new StatusRefresherTimer(mStatusLabel);
    }

    /**
     * Create the refresh action.
     */
    private Action createRefreshAction() {
        return ActionBuilder.createAction("Refresh Order", "refreshOrder", null, null,
                "Reload order and re-hang images " + "(" + KeyEvent.getKeyText(REFRESH_KEY) + ")", null,
                KeyStroke.getKeyStroke(REFRESH_KEY, 0), new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent evt) {
                        refresh();
                    }
                });
    }

    private void guiInit() {
        final JButton refreshButton = new JButton(mRefreshAction);
        refreshButton.setIcon(REFRESH_ICON);
        // Clears the action's name from the button so only the icon shows; the key name is still
        // given in the tooltip.
        refreshButton.setText("");
        mStatusLabel = new JLabel("--");

        setLayout(new GridBagLayout());
        GridBagBuilder gridBag = new GridBagBuilder().setSize(1, 1);

        // create a spacer at its preferred size
        JLabel spaceHolder = new JLabel();
        // 3 pixels wide, so label and button are separated by this spacer plus the flow layout's
        // two 2-pixel gaps.
        spaceHolder.setPreferredSize(new Dimension(3, 1));

        JPanel refreshPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        refreshPanel.add(mStatusLabel);
        refreshPanel.add(spaceHolder);
        refreshPanel.add(refreshButton);
        // Fill NONE with weights 1.0 keeps the flow panel at its preferred size, and the EAST
        // anchor pins it to the right edge as the panel widens.
        GridBagConstraints constraints = gridBag.setLocation(0, 0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE,
                1.0, 1.0).getConstraints();
        add(refreshPanel, constraints);
    }

    private void refresh() {
        DebugManager.getDefault().printTrace("User clicks Order Refresh button");
        // Runs before the listener call, so the action is already disabled and a second click or
        // F5 cannot start another refresh while this one is pending.
        refreshStarted();
        mListener.refreshOrder(mUniversalItemId);
    }

    public void refreshDone() {
        mRefreshAction.setEnabled(true);
        mStatusLabel.setIcon(null);
        mUpdateStatusLabelTimer.startTimer();
    }

    public void refreshStarted() {
        mRefreshAction.setEnabled(false);
        mUpdateStatusLabelTimer.stopTimer();
        mStatusLabel.setIcon(SEARCHING_ICON);
        mStatusLabel.setText("Refreshing order...");
    }

    /**
     * Unlike refreshDone, this does not restart the timer that refreshStarted stopped; the warning
     * icon and error text stay until another call changes the label.
     */
    public void refreshFailed() {
        mRefreshAction.setEnabled(true);
        mStatusLabel.setIcon(SEARCH_ERROR_ICON);
        mStatusLabel.setText("Error fetching order.");
    }
    
    /**
     * Only stops the status timer; the action state and the label are left as they are.
     */
    public void close() {
        mUpdateStatusLabelTimer.stopTimer();
    }

    /**
     * Interface for listener of the refresh action.
     */
    public interface OrderRefreshListener {
        
        /**
         * Receives the id given to the panel's constructor; the implementation must later call
         * refreshDone or refreshFailed on the panel, or the action stays disabled.
         */
        public void refreshOrder(final UniversalWorkflowItemId universalWorkflowItemId);
        
    }

}
