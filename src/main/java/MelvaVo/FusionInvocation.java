/*
 * Runs one invocation of an external PET/CT fusion program as an ExternalTask. isReady looks up
 * suitable datasets on a background worker and, if the list is non-empty and validates, hands this
 * task to MenuToolbarHandler.execute; isReady itself returns false in every case. prepareFiles
 * exports each dataset into a temporary work directory named by the task id and then passes the
 * task to the host's capture. buildCommandLine writes the index file and returns the host command
 * plus that file's path, and buildEnvironment passes on this process's environment. handleExit
 * marks the run finished and removes the work directory unless PACS export is enabled.
 * buildCommandLine relies on the exporter that prepareFiles creates.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerControllerUtilities;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;

/**
 * This class represents an invocation of the fusion application.
 */
public class FusionInvocation extends ExternalTask {
    /**
     * The id uses this millisecond pattern, so two invocations created in the same millisecond get
     * the same id, which also names the work directory.
     */
    private static final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private final SecondaryCaptureHandler host;
    final private String id;

    private StudyIndexWriter exporter;

    private ImmutableList datasets;

    private String exportDirectory;
    /**
     * launchCount and launchDate change only in recordLaunch, and finished changes only in
     * handleExit.
     */
    private int launchCount = 0;
    private Date launchDate = null;
    private boolean finished = false;

    private File workDirectory;

    private final SeriesObjectCache sessionInfo;

    public FusionInvocation(Viewer viewer, SecondaryCaptureHandler host, SeriesObjectCache sessionInfo) {
        super(viewer);
        id = "Convergent_PET-CT_" + timestampFormat.format(new Date());
        this.host = host;
        this.sessionInfo = sessionInfo;
    }

    @Override
    public String getTaskName() {
        return id;
    }

    /**
     * Looks up suitable datasets in the background and, if they validate, launches the fusion tool.
     * @return always false.
     */
    @Override
    public boolean isReady() {
        final ExternalTask invocation = this;
        final Viewer viewer = getSource();
        // The controller cannot be cancelled, which is why handleCancel is empty.
        WorkerControllerUtilities.createUncancellableController(new Worker() {

            @Override
            public void handleCancel() {
            }

            @Override
            public Object call() throws Exception {
                PetCtLogger.logInfo("User invoked PET/CT Fusion tool.");
                return AttenuationCorrection.findSuitableDatasets(viewer, sessionInfo);
            }

            @Override
            public void handleSuccess(Object result) {
                // The stored list is the one that exportData and exportAll later read.
                datasets = (ImmutableList) result;
                // An empty list tells the user and launches nothing. A non-empty list that fails
                // validateSeries also launches nothing here, with no message from this method.
                if (datasets.isEmpty()) {
                    PetCtLogger.logInfo("No suitable data: informing the user and cancelling launch of fusion tool.");
                    MultiMonitorOptionDialog.showMessageDialog(viewer,
                            "No suitable datasets for fusion", "No suitable data",
                            JOptionPane.INFORMATION_MESSAGE);
                } else if (AttenuationCorrection.validateSeries(datasets, invocation)) {
                    MenuToolbarHandler.execute(getSource(), "Image Fusion Tool", ImageFusionTool.FUSION_ICON, invocation);
                }
            }

            @Override
            public void handleException(Exception e) {
                PetCtLogger.logException("Unable to determine suitable datasets.", e);
            }
        }, viewer, ImageFusionTool.FUSION_ICON, "Finding suitable datasets.").start();
        // The launch, if any, happens later from handleSuccess, so this call reports not ready.
        return false;
    }

    private void exportData() throws IOException {
        workDirectory = TempDirectoryManager.getInstance().getNamedTempDirectory(id);
        final String absolutePath = workDirectory.getAbsolutePath();
        // The export path is always computed, but buildCommandLine passes it to the exporter only
        // when PACS export is enabled.
        exportDirectory = absolutePath + File.separator + "export";
        exporter = new StudyIndexWriter(new File(workDirectory, "cfusion.ini"), datasets);
        exporter.setBaseDirectory(workDirectory);
        logMessage("Exporting data for fusion");
        try {
            // A DicomException leaves prepareFiles as an unchecked RuntimeException, while an
            // IOException passes through unchanged.
            exportAll();
        } catch (DicomException e) {
            PetCtLogger.logException("Error while exporting data", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void prepareFiles() throws IOException {
        exportData();
        host.capture(this);
        logMessage("Launching PET/CT fusion.");
    }

    @Override
    public String[] buildCommandLine() throws IOException {
        final List cmd = new ArrayList();
        final String command = host.getCommand();
        cmd.add(command);

        // Path of the ini file.
        cmd.add(exporter.getFilePath());

        // The export directory is only set when PACS export is enabled.
        final boolean pacsEnabled = host.isPacsEnabled();
        if (pacsEnabled)
            exporter.setExportDirectory(exportDirectory);
        // The index file is written here rather than in prepareFiles, so it includes the export
        // directory decision made just above.
        exporter.writeIndexFile();

        PetCtLogger.logInfo(MessageFormat.format("About to launch PET/CT fusion application {0} secondary capture capability (export directory).", pacsEnabled ? "with" : "without"));
        // The command line has two elements: the host command, then the path of the ini file.
        return (String[]) cmd.toArray(new String[cmd.size()]);
    }

    @Override
    public String[] buildEnvironment() {
        // Copy of this process's environment; MELVAVO_HOME replaces any inherited value.
        final Map environment = new HashMap(System.getenv());
        environment.put("MELVAVO_HOME", AppPaths.getBaseDirectory().getAbsolutePath());
        // Entries are flattened into the name=value strings that a process environment array uses;
        // because the source is a HashMap, their order is unspecified.
        String[] envp = new String[environment.size()];
        int j = 0;
        for (final String key : (Set<String>) environment.keySet())
            envp[j++] = key + "=" + environment.get(key);
        return envp;
    }

    @Override
    public void handleExit(int exitCode) {
        // The run is marked finished for every exit code, zero or not.
        finished = true;
        // Remove the work directory unless PACS export is enabled.
        if (!host.isPacsEnabled()) {
            // The null check covers an exit before exportData ran. Clearing the field makes a
            // repeated call do nothing.
            if (workDirectory != null) {
                FileOperations.removeDirectory(workDirectory);
                workDirectory = null;
            }
        }
    }

    public String getInstanceId() {
        return id;
    }

    public String getExportDirectory() {
        return exportDirectory;
    }

    public URL getBaseUrl() {
        return host.getContext().getServerUrl();
    }

    public String getUsername() {
        return host.getContext().getUsername();
    }

    public String getSessionId() {
        return host.getContext().getSessionId();
    }

    public boolean isFinished() {
        return finished;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public Date getLaunchDate() {
        return launchDate;
    }

    /**
     * Neither the counter nor the timestamp is ever reset, so they hold the total count and the
     * most recent launch.
     */
    public void recordLaunch() {
        launchCount++;
        launchDate = new Date();
    }

    @Override
    public String toString() {
        return MessageFormat.format("ConvergentFusionInvocation: id [{0}], base URL [{1}], session username [{2}], session ID [{3}], export path [{4}].",
                id, getBaseUrl(), getUsername(), getSessionId(), exportDirectory);
    }

    public SecondaryCaptureHandler getHost() {
        return host;
    }

    /**
     * Export all of the datasets.
     * @throws DicomException if there's a problem with DICOM
     * @throws IOException    if there's a problem with the file system.
     */
    private void exportAll() throws DicomException, IOException {
        final List futures = Lists.newArrayList();
        final ProtocolRepository repository = host.getContext();
        // Each element is cast to DatasetManager. Every series' futures are gathered before any of
        // them is waited on.
        for (final Object object : datasets) {
            final DatasetManager datasets = (DatasetManager) object;
            futures.addAll(datasets.runForAllSeries(workDirectory, id, repository));
        }

        try {
            for (final Future future : (List<Future>) futures) {
                boolean waiting = true;
                // Each future is waited on until get either returns or throws ExecutionException;
                // an interrupt only repeats the wait.
                while (waiting) {
                    try {
                        future.get();     // Just to get a wrapped exception if any.
                        waiting = false;
                    }
                    catch (InterruptedException e) {
                        // Ignored; the loop keeps waiting until the future is done.
                    }
                }
            }
        } catch (ExecutionException e) {
            // The first failed future ends the waiting. A DicomException or IOException cause is
            // rethrown as itself. Any other cause is only logged, so exportAll returns normally
            // and the remaining futures are not awaited.
            final Throwable throwable = e.getCause();
            if(throwable instanceof DicomException) {
                throw (DicomException) throwable;
            } else if(throwable instanceof IOException) {
                throw (IOException) throwable;
            } else {
                PetCtLogger.logException("Unexpected exception during export operation.", e);
            }
        }
    }
}
