package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * A task that runs an external application: it prepares its files, builds the command line and
 * starts the process; an ExternalTaskWaiter hands the exit status to handleExit.
 */
public abstract class ExternalTask extends QualityRequirementTask {

    /**
     * Set just before a failed exit is reported, so the reported exception carries this text.
     */
    private String failureReason;

    public ExternalTask(Viewer viewer) {
        super(viewer);
    }

    public abstract String getTaskName();

    /** The command line; null runs nothing. */
    public abstract String[] buildCommandLine() throws IOException;

    /** Writes what the application reads before it starts. */
    public void prepareFiles() throws IOException {
    }

    /** The environment of the process; null inherits this one's. */
    public String[] buildEnvironment() {
        return null;
    }

    /** The directory the process runs in; null for the current one. */
    public File getWorkingDirectory() {
        return null;
    }

    /**
     * A status listed here counts as success and handleExit returns quietly; any other status is
     * reported.
     */
    public int[] getValidExitCodes() {
        return new int[] { 0 };
    }

    /** Asks the user whether to go on; true when they agree. */
    public boolean confirm(String message) {
        return MultiMonitorOptionDialog.showConfirmDialog(getSource(), message, getTaskName(),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    @Override
    public void execute() throws Exception {
        // Files are written before the command line is built, so they are written even when the
        // command turns out null and nothing runs.
        prepareFiles();
        String[] command = buildCommandLine();
        if (command == null) {
            return;
        }
        Process process = Runtime.getRuntime().exec(command, buildEnvironment(), getWorkingDirectory());
        // The exit status is awaited on its own thread, so execute returns as soon as the process
        // has started.
        Thread waiter = new Thread(new ExternalTaskWaiter(this, process), getTaskName());
        // A daemon thread, so a process that is still running does not keep the JVM from exiting.
        waiter.setDaemon(true);
        waiter.start();
    }

    /** A status outside the valid exit codes is reported against the viewer. */
    public void handleExit(int status) {
        int[] valid = getValidExitCodes();
        for (int i = 0; i < valid.length; i++) {
            if (valid[i] == status) {
                return;
            }
        }
        // The reason must be set before the report, which builds its exception from this field.
        setFailureReason(getTaskName() + " exited with status " + status);
        MenuToolbarHandler.report(getSource(), new IOException(failureReason), getTaskName() + " failed");
    }
}
