/*
 * Shows export progress in a modeless dialog whose text and bar can be updated from any thread:
 * setHeader, setStatus, advanceMeter and close each post their change to the Swing event thread
 * with invokeLater. The Cancel button works against the single cancellable field; it is enabled
 * only while one is set, and a click disables it before calling cancel. The exporter constructor
 * connects an AbstractImageExporter both as the source of progress and as what Cancel stops.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The progress window of an export: a header, a status line, a progress bar, and a Cancel button
 * that cancels the running job (none while nothing can be cancelled).
 */
public class ExportProgressDialog extends JDialog implements ProgressMeter, StringListener {

    /**
     * A single space rather than an empty string keeps the labels at full text height before any
     * text arrives.
     */
    private final JLabel header = new JLabel(" ");
    private final JLabel status = new JLabel(" ");
    /**
     * The bar counts percent from 0 to 100; advanceMeter maps a 0 to 1 ratio onto it.
     */
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JButton cancelButton = new JButton("Cancel");
    private Cancellable cancellable;

    public ExportProgressDialog(Frame owner, String title, ImageIcon smallIcon, ImageIcon bigIcon) {
        // The false argument makes the dialog modeless, so the owner frame stays usable during the
        // export.
        super(owner, title, false);
        if (smallIcon != null) {
            setIconImage(smallIcon.getImage());
        }
        header.setFont(header.getFont().deriveFont(Font.BOLD));
        progressBar.setStringPainted(true);
        // Stays disabled until setCancellable supplies something to cancel.
        cancelButton.setEnabled(false);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Disabling before cancel keeps a second click from cancelling again.
                if (cancellable != null) {
                    cancelButton.setEnabled(false);
                    cancellable.cancel();
                }
            }
        });

        // Two rows with a 5-pixel gap: the header above the status line.
        JPanel text = new JPanel(new GridLayout(2, 1, 0, 5));
        text.add(header);
        text.add(status);
        JPanel content = new JPanel(new BorderLayout(10, 10));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        if (bigIcon != null) {
            content.add(new JLabel(bigIcon), BorderLayout.WEST);
        }
        content.add(text, BorderLayout.CENTER);
        JPanel bottom = new JPanel(new BorderLayout(10, 0));
        bottom.add(progressBar, BorderLayout.CENTER);
        bottom.add(cancelButton, BorderLayout.EAST);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        // Keeps the packed height but widens to at least 400 pixels: a packed width of 320 becomes
        // 400, while 520 stays 520.
        setSize(Math.max(getWidth(), 400), getHeight());
        setLocationRelativeTo(owner);
    }

    /** The window of an image export, which the Cancel button stops. */
    public ExportProgressDialog(Frame owner, AbstractImageExporter exporter) {
        this(owner, "Export Images", null, null);
        setHeader("Exporting images to " + exporter.getOutputDirectory());
        exporter.setProgressMeter(this);
        setCancellable(exporter);
    }

    public void setHeader(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                header.setText(text);
            }
        });
    }

    /**
     * Messages from a StringListener source go to the status line.
     */
    public void onMessage(String text) {
        setStatus(text);
    }

    public void setStatus(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                status.setText(text);
            }
        });
    }

    /** What Cancel stops; null disables the button. */
    public void setCancellable(Cancellable cancellable) {
        this.cancellable = cancellable;
        cancelButton.setEnabled(cancellable != null);
    }

    /**
     * The controller is used as the cancellable, so Cancel stops the controlled task.
     */
    public void setTaskController(TaskController controller) {
        setCancellable(controller);
    }

    @Override
    public void advanceMeter(final double ratio) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A ratio of 0.456 becomes 45.6, rounds to 46 and shows as 46%; values outside 0
                // to 100 are held to the bar's range by its model.
                progressBar.setValue((int) Math.round(ratio * 100));
            }
        });
    }

    public void close() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Only hides the dialog on the event thread; it is not disposed.
                setVisible(false);
            }
        });
    }
}
