package MelvaVo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends the secondary captures of running fusion invocations to PACS. Each queued invocation's
 * export directory is scanned every few seconds; the DICOM files found there are uploaded to the
 * session's image server and then deleted. An invocation leaves the queue after the scan that
 * follows its end.
 */
public class SecondaryCaptureThread extends Thread {
    private static final long SCAN_INTERVAL_MS = 2000;

    private final ProtocolRepository connection;
    private final List invocations = new ArrayList();
    private volatile boolean running = true;

    public SecondaryCaptureThread(ProtocolRepository connection) {
        super("Secondary capture sender");
        this.connection = connection;
        // Daemon, so a pending scan never keeps the JVM running.
        setDaemon(true);
    }

    public synchronized void enqueue(FusionInvocation invocation) {
        invocations.add(invocation);
        // This wakes the wait, so the new invocation is scanned now rather than after the
        // interval.
        notifyAll();
    }

    public synchronized void shutdown() {
        running = false;
        // This wakes the wait so the loop ends promptly, but an upload already running still
        // finishes.
        notifyAll();
    }

    @Override
    public void run() {
        while (running) {
            List pending;
            synchronized (this) {
                // The scan works on a copy taken under the lock, so enqueue never waits on an
                // upload and the list is not changed while it is being iterated.
                pending = new ArrayList(invocations);
            }
            // Shutdown stops the scan between invocations.
            for (Iterator i = pending.iterator(); i.hasNext() && running;) {
                FusionInvocation invocation = (FusionInvocation) i.next();
                // Read before the scan, so files written just before the end are still sent.
                boolean finished = invocation.isFinished();
                sendCaptures(invocation);
                if (finished) {
                    synchronized (this) {
                        invocations.remove(invocation);
                    }
                }
            }
            synchronized (this) {
                try {
                    // Because running is checked under the same lock that shutdown holds, a
                    // shutdown just before the wait cannot be missed.
                    if (running) {
                        wait(SCAN_INTERVAL_MS);
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the thread like a shutdown does.
                    running = false;
                }
            }
        }
    }

    private void sendCaptures(FusionInvocation invocation) {
        if (invocation.getExportDirectory() == null) {
            return;
        }
        File[] files = new File(invocation.getExportDirectory()).listFiles(new FileFilter() {
            public boolean accept(File file) {
                // Lowercasing matches ".DCM" as well. It uses the default locale.
                return file.isFile() && file.getName().toLowerCase().endsWith(".dcm");
            }
        });
        // listFiles gives null when the directory is missing or unreadable, and that only skips
        // this scan.
        if (files == null || files.length == 0) {
            return;
        }
        UploadTask task = UploadTaskFactory.createFileUpload(connection.getServerUrl(), connection.getUsername(),
                connection.getSessionId(), files);
        task.execute();
        if (task.isSuccessful()) {
            for (int i = 0; i < files.length; i++) {
                // Files are deleted only after a successful upload, so after a failure they are
                // sent again on the next scan. A delete that fails is not checked, and that file
                // goes again too.
                files[i].delete();
            }
            PetCtLogger.logInfo("Sent " + files.length + " secondary capture images of " + invocation.getInstanceId() + " to PACS.");
        } else {
            PetCtLogger.logInfo("Could not send secondary captures of " + invocation.getInstanceId() + ": "
                    + UploadTaskFactory.getUploadErrorMessage(task));
        }
    }
}
