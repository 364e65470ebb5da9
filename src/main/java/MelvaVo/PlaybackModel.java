package MelvaVo;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The movie export's playback settings: the frame rate a movie plays at, and whether the MPEG-2
 * export application that the source names is there. The listener hears that (true: the export
 * can run); while it is missing the panel tells so.
 */
public class PlaybackModel
{
    private final ExportPreferenceListener listener;
    private final double rate;
    private final JLabel messageLabel = new JLabel("", SwingConstants.CENTER);
    private final JPanel panel = new JPanel(new BorderLayout());

    public PlaybackModel(ExportPreferenceListener listener, double defaultFrameRate)
    {
        this.listener = listener;
        // The rate is fixed here; nothing changes it later.
        this.rate = defaultFrameRate;
        panel.add(messageLabel, BorderLayout.CENTER);
    }

    /**
     * @param applicationPath the path of the movie export application (may be null)
     */
    public void setSource(String applicationPath)
    {
        // Only an existing regular file enables the export; a directory or a missing path counts
        // as absent.
        boolean enableMpeg2 = applicationPath != null && new File(applicationPath).isFile();
        // The message is empty when the application is found, so the panel then shows nothing.
        messageLabel.setText(enableMpeg2 ? ""
            : applicationPath == null ? "No movie export application is set."
            : "The movie export application was not found: " + applicationPath);
        // The listener is told on every call, even when the answer has not changed.
        listener.onChanged(enableMpeg2);
    }

    public JComponent getPanel()
    {
        return panel;
    }

    public double getRate()
    {
        return rate;
    }
}
