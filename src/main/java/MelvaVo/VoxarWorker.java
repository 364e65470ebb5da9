package MelvaVo;

import DataStructures.WorkQueue;

import StringUtilities.SplitQuoted;
import StringUtilities.StringJoin;

import com.syrobex.integration.voxar.VoxarEvents;
import com.syrobex.integration.voxar.VoxarImporter;
import com.syrobex.integration.voxar.VoxarProxy;
import com.syrobex.integration.voxar.VoxarProxyException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Single thread that owns the VoxarProxy. Every proxy call, including stop, runs here as a task
 * taken from the work queue.
 */
public final class VoxarWorker extends Thread {
    private final VoxarImporter voxarImporter;
    private final VoxarEvents voxarEvents;
    private final WorkQueue workQueue;
    private String voxarExecutablePath;
    private String voxarArguments;
    private VoxarProxy voxarProxy = null;
    private boolean running;
    private boolean stopped;
    private static final int RETRY_DELAY_MS = 100;

    public VoxarWorker(final VoxarImporter voxarImporter,
                                  final VoxarEvents voxarEvents,
                                  final WorkQueue workQueue) {
        this.workQueue = workQueue;
        this.voxarImporter = voxarImporter;
        this.voxarEvents = voxarEvents;
        // At JVM exit the hook blocks until the queued stop task has completed; a worker that is not
        // running (never started, or stopped already) has no loop to take one and is left as it is.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                VoxarWorker.stopWorker(VoxarWorker.this);
            }
        });
    }

    @Override
    public void run() {
        // requestStop clears this flag and then queues a task that sets stopped, so the loop exits
        // after that task, also when it was busy with another one as the stop came.
        running = true;
        while (!stopped) {
            BlockingProxyTask work = null;
            try {
                work = (BlockingProxyTask) workQueue.getWork();

                VoxarProxyException failure = null;

                // Up to 10 attempts, 100 ms apart. Each attempt goes through ensureConnected, so a
                // lost connection is rebuilt before the retry; once a stop is requested the proxy
                // is passed as it is. After a success failure is null; after 10 failures it holds
                // the last exception.
                for (int i = 0; i < 10; i++) {
                    failure = null;
                    try {
                        work.run(running ? ensureConnected() : voxarProxy);
                        break;  // If no exception is thrown, the work has succeeded
                    } catch (VoxarProxyException e) {
                        Log.exception(work + ".performWork() failed on try " + (i + 1), e);
                        failure = e;
                        // Wait and then retry, up to a maximum number of times
                        sleep(RETRY_DELAY_MS);
                        continue;
                    }
                }

                // Ensure that failure is reported to blocked waiter thread
                if (work != null) {
                    // A null failure tells the waiter that the task succeeded.
                    work.setFailure(failure);
                }
            } catch (Throwable e) {
                if (work != null) {
                    // The call to work.complete() is handled in the finally block.
                    work.setFailure(e);
                }
            } finally {
                // complete() runs on every path, so a caller blocked in awaitCompletion is always
                // released.
                if (work != null) {
                    work.complete();
                } else {
                    Log.error("Voxar3DProxyWorker.run() received null item from work queue");
                }
            }
        }
        shutdownProxy();
    }

    private void requestStop() {
        if (!running) {
            return;
        }
        running = false;
        // Queued so that voxarProxy.stop() runs on the worker thread, for a connected proxy only.
        // The caller blocks until the task completes.
        BlockingProxyTask work = new BlockingProxyTask() {
            @Override
            public void run(VoxarProxy voxarProxy) throws Throwable {
                stopped = true;
                if (voxarProxy != null && voxarProxy.isConnected()) {
                    voxarProxy.stop();
                }
            }
        };
        workQueue.addWork(work);
        work.awaitCompletion();
    }

    /**
     * Ensures that the VoxarProxy is created, running, and connected to
     * the Voxar 3D process.
     *
     * @return A connected VoxarProxy.
     * @throws VoxarProxyException If a connection to the Voxar 3D process cannot
     *                             be established.
     */
    private VoxarProxy ensureConnected()
            throws VoxarProxyException {
        // The proxy is created on the first task and reused. It is restarted and reconnected
        // whenever it is found disconnected.
        if (voxarProxy == null) {
            Log.trace("Creating VoxarProxy");
            voxarProxy = new VoxarProxy();
            Log.trace("VoxarProxy loaded, version " + voxarProxy.getVersion());
        }

        if (!voxarProxy.isConnected()) {
            Log.trace("Starting VoxarProxy");
            voxarProxy.start(voxarExecutablePath, " " + voxarArguments); // arguments are passed with a leading space
            Log.trace("Connecting to VoxarProxy");
            voxarProxy.connect(voxarImporter, voxarEvents, 30);
        }
        return voxarProxy;
    }

    private void shutdownProxy() {
        if (voxarProxy == null) {
            return;
        }

        if (voxarProxy.isConnected()) {
            Log.trace("Stopping Voxar3D");
            try {
                voxarProxy.stop();
            } catch (VoxarProxyException e) {
                Log.exception("Error stopping Voxar3D process", e);
            }
        }
        // destroy runs even if stop threw, because that exception is caught and logged.
        Log.trace("Destroying VoxarProxy");
        voxarProxy.destroy();
    }

    /**
     * For example, rest ["/warnings=yes", "/x"] gives "/var=", "/inboxonstartup=no",
     * "/warnings=no", "/x", then joined for the command line.
     */
    private String buildArguments(List rest) {
        List args = new ArrayList(rest.size() + 2);
        // Fixed startup options come first; user-supplied values for the same options are dropped.
        args.add("/var=");
        args.add("/inboxonstartup=no");
        args.add("/warnings=no");
        for(Iterator it = rest.iterator(); it.hasNext(); ) {
            String next = (String)it.next();
            if (next.startsWith("/var=") || next.startsWith("/inboxonstartup=") || next.startsWith("/warnings=")) {
                // skip
            } else {
                args.add(next);
            }
        }
        return StringJoin.commandLineJoin((String[])args.toArray(new String[args.size()]));
    }

    public void setCommandLine(String commandLine) {
        List parts = new SplitQuoted('\"').split(commandLine);
        // The first token is the executable and the remaining tokens become arguments. Both take
        // effect at the next start in ensureConnected.
        voxarExecutablePath = (String)parts.remove(0);
        voxarArguments = buildArguments(parts);
    }

    public static void stopWorker(VoxarWorker worker) {
        worker.requestStop();
    }
}
