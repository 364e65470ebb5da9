/*
 * Builds the Swing content for a progress display: a description label, a 0..100 progress bar with
 * a percent string, a status label, an optional cancel button and vertical glue, stacked in one
 * grid column. advanceMeter always queues its update on the event thread, while the other setters
 * pass theirs to EventQueueUtilities.invokeNowOrLater. The status label is visible only while the
 * bar is determinate, and updateTaskStatusVisibility recomputes this after text or mode changes.
 */
package com.syrobex.lib.guiutilities.progress;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.text.View;

public class ProgressPanel implements ProgressMeter {

    private static final int PROGRESS_BAR_HEIGHT = 20;

    private final JPanel mContainer;
    private final ImageIcon mLabelIcon;
    private final JLabel mOverallTaskLabel;
    private final JLabel mCurrentTaskStatusLabel;
    /**
     * Assigned in createMainPanel, which runs from guiInit in the constructor.
     */
    private JProgressBar mProgressBar;
    private final boolean mIsCancellable;
    private final ActionListener mCancelActionListener;
    private JButton mCancelButton;

    public ProgressPanel(ImageIcon labelIcon, String description, ActionListener cancelActionListener) {
        mCancelActionListener = cancelActionListener;
        // A null listener means no cancel button; createCancelComponent puts an empty panel in
        // that row.
        mIsCancellable = cancelActionListener != null;

        mContainer = new JPanel();

        mLabelIcon = labelIcon;
        mCurrentTaskStatusLabel = new JLabel("Current task status");
        mOverallTaskLabel = new JLabel(description, mLabelIcon, SwingConstants.CENTER) {
            {
                // The initializer runs after the JLabel constructor, so the overridden
                // getPreferredSize already sees the HTML view when the text is HTML.
                setSize(getSize().width, getPreferredSize().height);
            }

            // For HTML text, compute the preferred height from the text wrapped to the label's current width.
            @Override
            public Dimension getPreferredSize() {
                Dimension prefSize = super.getPreferredSize();
                View v = (View) getClientProperty("html");
                if (v == null) {
                    return prefSize;
                }
                // Laying the view out at the label's width with no height limit makes the Y span
                // the height of the wrapped text; for example, 22.3 is rounded up to 23.
                v.setSize(getWidth(), 0);
                float sizeBasedOnCurrentSize = v.getPreferredSpan(View.Y_AXIS);
                int min = (int) Math.ceil(sizeBasedOnCurrentSize);
                return new Dimension(prefSize.width, min);
            }
        };
        // guiInit must run first, because updateTaskStatusVisibility reads mProgressBar, which
        // guiInit creates.
        guiInit();
        updateTaskStatusVisibility();
    }

    @Override
    public void advanceMeter(final double ratio) {
        // The update is always queued, even when called on the event thread, so it runs after
        // events that are already pending.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Example: a ratio of 0.456 becomes 46, and the bar shows "46%". The bar's model
                // clamps values outside 0..100, but the string shows the unclamped number.
                int progress = (int) Math.round(ratio * 100);

                mProgressBar.setValue(progress);
                mProgressBar.setString(progress + "%");
            }
        });
    }

    public void setTaskText(final String description) {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                mCurrentTaskStatusLabel.setText(description);
                updateTaskStatusVisibility();
            }
        });
    }

    public JPanel getPanel() {
        return mContainer;
    }

    public void setIndeterminate(final boolean value) {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setIndeterminate(value);
                // The percent string is hidden while indeterminate, because the value is
                // meaningless then.
                mProgressBar.setStringPainted(!value);
                updateTaskStatusVisibility();
            }
        });
    }

    public void setGlobalTaskName(final String description) {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                mOverallTaskLabel.setText(description);
            }
        });
    }

    public void disableCancelButton() {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                if (mCancelButton != null) {
                    mCancelButton.setEnabled(false);
                }
            }
        });
    }

    private void guiInit() {
        mContainer.setLayout(new BorderLayout());
        mContainer.add(createMainPanel(), BorderLayout.CENTER);
    }

    private void updateTaskStatusVisibility() {
        // The status label is shown only when the bar is determinate.
        mCurrentTaskStatusLabel.setVisible(!mProgressBar.isIndeterminate());
    }

    private JPanel createMainPanel() {
        JPanel mainPanel = new JPanel(new GridBagLayout());

        mProgressBar = new JProgressBar(0, 100);

        mProgressBar.setStringPainted(true);
        // Keeps the bar's default preferred width but fixes its height; a minimum width of 0 lets
        // the grid shrink it.
        mProgressBar.setPreferredSize(new Dimension((int) mProgressBar.getPreferredSize().getWidth(), PROGRESS_BAR_HEIGHT));
        mProgressBar.setMinimumSize(new Dimension(0, PROGRESS_BAR_HEIGHT));

        int i = 0; // line number for gridbag location

        GridBagBuilder builder = new GridBagBuilder();
        // Fill BOTH with weight 1.0 lets the description label take the spare space, so wrapped
        // HTML text can grow.
        mainPanel.add(mOverallTaskLabel, builder.setLocation(0, i++)
                .setInsets(8, 8, 8, 8)
                .setAnchor(GridBagConstraints.NORTH)
                .setFill(GridBagConstraints.BOTH, 1.0, 1.0)
                .getConstraints());


        mainPanel.add(mProgressBar, builder.setLocation(0, i++)
                .setInsets(5, 12, 0, 12)
                .setAnchor(GridBagConstraints.NORTH)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0)
                .getConstraints());

        mainPanel.add(mCurrentTaskStatusLabel, builder.setLocation(0, i++)
                .setInsets(6, 12, 0, 5)
                .setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                .getConstraints());

        // With no fill and no weight, the button keeps its natural size, centered in its row.
        mainPanel.add(createCancelComponent(), builder.setLocation(0, i++)
                .setInsets(10, 2, 6, 2)
                .setAnchor(GridBagConstraints.SOUTH)
                .setFill(GridBagConstraints.NONE, 0.0, 0.0)
                .getConstraints());

        // Glue label to keep rest of the contents at the top of the panel
        mainPanel.add(Box.createVerticalGlue(), builder.setLocation(0, i++)
                .setAnchor(GridBagConstraints.SOUTH)
                .setFill(GridBagConstraints.VERTICAL, 0.0, 1.0)
                .getConstraints());

        return mainPanel;
    }

    private JComponent createCancelComponent() {
        if (!mIsCancellable) {
            // An empty panel takes the cancel row's place when cancelling is not allowed.
            return new JPanel();
        }
        mCancelButton = new JButton("Cancel");
        mCancelButton.addActionListener(mCancelActionListener);
        return mCancelButton;
    }
}
