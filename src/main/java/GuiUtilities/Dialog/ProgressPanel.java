/*
 * Builds an orange, black-bordered panel that shows an icon above a 0 to 100 progress bar labelled
 * with a message and a percentage, and keeps the bar in step with a ProgressMeterModel.
 * buildProgressPanel constructs the panel and then runs init. init creates the bar, paints the
 * model's current fraction and, as its last step, installs its own listener on the model,
 * replacing any earlier one. Each model advance posts updateProgress to the Swing event queue,
 * which rereads the fraction from the model instead of using the value passed to the listener.
 */
package GuiUtilities.Dialog;

import GuiUtilities.Event.EventQueueUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class ProgressPanel extends JPanel {
    private final ProgressMeterModel mProgressMeterModel;
    private final ImageIcon mIcon;
    private final String mMessage;
    private JProgressBar mProgressBar;

    private ProgressPanel(final ProgressMeterModel mProgressMeterModel, final ImageIcon mIcon, final String mMessage) {
        this.mProgressMeterModel = mProgressMeterModel;
        this.mIcon = mIcon;
        this.mMessage = mMessage;
    }

    private void init() {
        this.setBackground(Color.ORANGE);
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.ORANGE);
        panel.setBorder(new LineBorder(Color.BLACK, 5, true));
        panel.add("Center", new JLabel(this.mIcon));
        final JPanel progressBarPanel = new JPanel(new BorderLayout());
        this.mProgressBar = this.createProgressBar();
        // updateProgress calls ensureEventDispatcherThread, so buildProgressPanel is expected to
        // run on the event dispatch thread.
        this.updateProgress();
        progressBarPanel.add("North", this.mProgressBar);
        panel.add("South", progressBarPanel);
        this.setLayout(new BorderLayout());
        this.add("Center", panel);
        // Registering the listener last means no model callback can reach updateProgress before
        // mProgressBar exists.
        this.mProgressMeterModel.setProgressMeterListener(this.createProgressMeterListener());
    }

    public JProgressBar createProgressBar() {
        final JProgressBar mProgressBar = new JProgressBar();
        mProgressBar.setEnabled(true);
        mProgressBar.setStringPainted(true);
        mProgressBar.setIndeterminate(false);
        mProgressBar.setBorderPainted(true);
        mProgressBar.setMaximum(100);
        mProgressBar.setMinimum(0);
        // Besides returning the bar, this stores it in mProgressBar, so calling it again swaps the
        // bar that updateProgress writes to.
        this.mProgressBar = mProgressBar;
        return mProgressBar;
    }

    private void updateProgress() {
        EventQueueUtilities.ensureEventDispatcherThread();
        // The cast truncates, so a fraction of 0.456 shows 45 and 0.999 shows 99, within the 0 to
        // 100 range set in createProgressBar.
        final int n = (int) (100.0 * this.mProgressMeterModel.getFractionDone());
        this.mProgressBar.setString(this.getProgressString(n));
        this.mProgressBar.setValue(n);
    }

    public String getProgressString(final int n) {
        return this.mMessage + " (" + n + "%)";
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(300, 125);
    }

    private ProgressMeterListener createProgressMeterListener() {
        return new ProgressMeterListener() {
            public void handleAdvanceMeter(final double n) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ProgressPanel.this.updateProgress();
                    }
                });
            }
        };
    }

    public static JPanel buildProgressPanel(final ProgressMeterModel progressMeterModel, final ImageIcon imageIcon, final String s) {
        final ProgressPanel progressPanel = new ProgressPanel(progressMeterModel, imageIcon, s);
        progressPanel.init();
        return progressPanel;
    }
}
