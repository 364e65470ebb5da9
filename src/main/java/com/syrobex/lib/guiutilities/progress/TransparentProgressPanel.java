package com.syrobex.lib.guiutilities.progress;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Transparent loading mouse blocking panel with a progress bar.
 * 
 */
public class TransparentProgressPanel {

    /**
     * The panel with the loading animation
     */
    private JPanel mProgressPanel;
    /**
     * The task to cancel when the cancel button is pressed
     */
    private TaskController mCancellableTask;
    /**
     * The message displayed in the center part of the transparent panel
     */
    private final String mMessage;

    /**
     * Kept so setMessage can change the text after construction.
     */
    private JLabel mMessageLabel;

    /**
     * Creates a transparent pane with a progress bar, a JLabel with a message which is centered verically and horizontally
     * inside the panel and below the progress bar a cancel button is added if cancelling the pane is needed or allowed.
     * 
     * @param message
     *            the message displayed in the center of the transparent panel
     * @param allowCancel
     *            whether or not to include a cancel button
     */
    public TransparentProgressPanel(String message, boolean allowCancel) {
        mMessage = message;

        // Create a panel with semi transparent background to prevent interaction with the UI
        mProgressPanel = buildTransparentPanel();
        // GridBag with no weights groups the components in the middle of the panel.
        mProgressPanel.setLayout(new GridBagLayout());

        GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.CENTER)
                .setInsets(5, 5, 5, 5);

        // Create the progress bar which would exist below the load message
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);

        mMessageLabel = new JLabel(message);
        // Label, bar and button sit in one column at rows 1, 2 and 3.
        mProgressPanel.add(mMessageLabel, builder.setLocation(1, 1).getConstraints());

        mProgressPanel.add(progressBar, builder.setLocation(1, 2).getConstraints());

        // Finally, create a cancel button for if we allow cancelling this
        if (allowCancel) {
            JButton cancelButton = new JButton(buildCancelLoadingAction());
            mProgressPanel.add(cancelButton, builder.setLocation(1, 3).getConstraints());
        }
    }

    public JPanel getProgressPanel() {
        return mProgressPanel;
    }

    /**
     * Sets the task to cancel when the cancel button is pressed
     * 
     * @param rootTask
     *            the actual task that does the handling
     */
    public void setTask(TaskController rootTask) {
        // May be set after the panel is shown; pressing cancel before then only logs an error.
        mCancellableTask = rootTask;
    }

    /**
     * Sets the message to display on the transparent panel
     * 
     * @param newMessage
     */
    public void setMessage(String newMessage) {
        // Not routed to the event thread, so call it from there.
        mMessageLabel.setText(newMessage);
    }

    /**
     * Builds the cancel action, which cancels the task set on this panel
     */
    private Action buildCancelLoadingAction() {
        return new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                DebugUtilities.printTrace("User cancelled dialog: [" + mMessage + "]");
                // The button exists before any task is set, so a missing task has to be allowed.
                if (mCancellableTask != null) {
                    mCancellableTask.cancel();
                } else {
                    DebugUtilities.printError("Could not cancel, there is no task set for: [" + mMessage + "]");
                }
            }
        };
    }

    /**
     * Builds a transparent panel to cover another panel and prevent any interaction with it while it will show a loading
     * animation
     */
    private JPanel buildTransparentPanel() {
        JPanel result = new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                Graphics2D g2 = (java.awt.Graphics2D) g;

                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                // Fills only the clip area, so partial repaints do not cover the whole panel
                // again.
                Rectangle rect = g.getClipBounds();

                // 0.8 alpha lets the covered UI show faintly through.
                g2.setComposite(AlphaComposite.SrcOver.derive(0.8f));

                // Paint the panel's background color semi-transparently over the clip area
                g2.setColor(getBackground());
                g2.fillRect(rect.x, rect.y, rect.width, rect.height);
            }
        };

        // Non-opaque so Swing also paints whatever lies beneath, under the translucent fill.
        result.setOpaque(false);

        // Add a mouse listener which captures mouse clicks to prevent interaction with the panels
        result.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                // The click is simply registered but no other action is made with it. This will prevent
                // the UI from interacting with the panels while the transparent panel is displaying
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // The click is simply registered but no other action is made with it. This will prevent
                // the UI from interacting with the panels while the transparent panel is displaying
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // The click is simply registered but no other action is made with it. This will prevent
                // the UI from interacting with the panels while the transparent panel is displaying
            }
        });
        return result;
    }
}
