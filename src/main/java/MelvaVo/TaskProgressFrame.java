/*
 * A non-resizable progress window for one cancellable task. A ProgressPanel shows the meter and
 * task text. The panel's close button and the window's close box both call cancelTask.
 * setCancellable must receive a non-null task before show, which throws otherwise; passing null
 * also disables the panel's cancel button. Each message received as a StringListener becomes the
 * task text.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.guiutilities.progress.ProgressPanel;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class TaskProgressFrame extends JFrame implements ProgressMeter, StringListener
{
    private final ProgressPanel progressPanel;
    private ImageIcon icon;
    private Cancellable cancellable;

    public TaskProgressFrame(final Frame parent, final String frameTitle, final String taskName, final ImageIcon appIcon, final ImageIcon proIcon)
    {
        super(frameTitle);
        // The close listener is created here, during construction, and only reads the cancellable
        // field when it fires, so a task set later is still the one cancelled.
        progressPanel = new ProgressPanel(proIcon, taskName, createCloseListener());

        icon = appIcon;
        initLayout();
        GuiUtilities.centerWindowOnParent(parent, this);
        // With DO_NOTHING_ON_CLOSE, Swing leaves closing to the window listener added in
        // initLayout.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    public TaskProgressFrame(final Frame parent, final String title, final ImageIcon appIcon, final ImageIcon proIcon)
    {
        // Without a task name, this default text is used.
        this(parent, title, "Loading images from the PACS.", appIcon, proIcon);
    }

    /**
     * null disables the cancel button, and show then refuses to open the window.
     */
    public void setCancellable(Cancellable task)
    {
        this.cancellable = task;
        if (cancellable == null) {
            progressPanel.disableCancelButton();
        }
    }

    public void show()
    {
        if (cancellable == null) {
            throw new IllegalStateException("Attempt show a DicomDirExportDialog without initializing the task to cancel.");
        }
        super.show();
    }

    public void advanceMeter(double element)
    {
        progressPanel.advanceMeter(element);
    }

    public void setTaskText(String taskDescription)
    {
        progressPanel.setTaskText(taskDescription);
        // validate re-lays out the panel so that a longer text gets room.
        progressPanel.getPanel().validate();
    }

    public void setGlobalTaskName(String taskName)
    {
        progressPanel.setGlobalTaskName(taskName);
        progressPanel.getPanel().validate();
    }

    public void onMessage(String messageText)
    {
        setTaskText(messageText);
    }

    private void initLayout()
    {
        // appIcon must not be null, since its image is read here.
        setIconImage(icon.getImage());
        setResizable(false);
        getRootPane().setContentPane(progressPanel.getPanel());

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                cancelTaskFor(TaskProgressFrame.this);
                // After cancelling, the window is disposed only if a task is set; without one, the
                // close box leaves it open.
                if (getCancellable(TaskProgressFrame.this) != null) {
                    dispose();
                }
            }
        });
        pack();
        // Widens the packed window by a quarter, truncated: a packed width of 401 becomes 501.
        setSize((int) (getWidth() * 1.25), getHeight());
        progressPanel.getPanel().revalidate();
    }

    private ActionListener createCloseListener()
    {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                cancelTaskFor(TaskProgressFrame.this);
            }
        };
    }

    private void cancelTask()
    {
        if (cancellable != null) {
            cancellable.cancel();
        }
    }

    /**
     * Static accessors let the anonymous listeners reach the private cancel logic and field.
     */
    public static void cancelTaskFor(TaskProgressFrame progressDialog)
    {
        progressDialog.cancelTask();
    }

    public static Cancellable getCancellable(TaskProgressFrame progressDialog)
    {
        return progressDialog.cancellable;
    }
}
