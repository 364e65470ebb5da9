/*
 * Runs all work against volume rendering services through one processing loop. Callers put
 * Runnables on a shared blocking queue, and a single ProcessingThread takes them one at a time and
 * runs them; every PERIOD milliseconds it also checks each cached service connection and drives
 * each VolumeLoadOperation. Services are cached per ConnectionParameters and used from the loop,
 * as the asserts check. Connection errors wait in a concurrent map under the same key until the
 * next check hands them to matching load operations. In single-step mode no thread is started: the
 * caller's thread is the processing thread and moves the loop forward through step or
 * processQueuedRequest.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class VolumeRenderingServiceManager {

    /**
     * Milliseconds between periodic checks in doRun; it also bounds how long one poll of the queue
     * waits.
     */
    private static final long PERIOD = 100;

    /**
     * Plain HashMap because the code that reads or changes it asserts it is on the processing
     * thread; a service is removed only when its reference count reaches zero in
     * disconnectFromVrs.
     */
    private static final Map/*<ConnectionParameters, VolumeRenderingService>*/mVolumeRenderingServices = new HashMap();
    /**
     * Concurrent because getGlobalException and setGlobalException carry no thread assertion; each
     * entry is consumed by the first getGlobalException for its key.
     */
    private static final Map/*<ConnectionParameters, VolumeLoadingException>*/mExceptions = new ConcurrentHashMap();
    private static final LinkedBlockingQueue/*Runnable*/mRequestQueue = new LinkedBlockingQueue();
    private static final AtomicBoolean mRunning = new AtomicBoolean(false);
    /**
     * Holds the current ProcessingThread, or null before the first start and after close clears
     * it.
     */
    private static AtomicReference/*<ProcessingThread>*/mProcessingThread = new AtomicReference();

    /**
     *
     * Get the global exception that we saved for the provided connection parameters.  If none,
     * will return null.  If we find one, will also remove it.
     */
    public static VolumeLoadingException getGlobalException(ConnectionParameters connectionParams) {
        // remove reads and clears the entry in one step, so a saved exception is delivered once at
        // most.
        return (VolumeLoadingException)mExceptions.remove(connectionParams);
    }

    public static void close() {
        ProcessingThread pt = (ProcessingThread)mProcessingThread.get();
        // Waits for every load operation and then, outside single-step mode, every queued request
        // to drain before stopping; an interrupt is ignored so the wait goes on.
        while (!VolumeLoadOperation.getAllVolumeLoadOperations().isEmpty()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // eat it
            }
        }
        while (!mSingleStepMode && !mRequestQueue.isEmpty()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // eat it
            }
        }
        // Only the caller that flips mRunning from true to false shuts down; when the loop was
        // never started this does nothing. Once the flag is false, ProcessingThread.run leaves its
        // loop and closes the services on its own thread.
        if (mRunning.compareAndSet(true, false)) {
            if (pt != null) {
                try {
                    if (pt != null) {
                        // Waits at most one second; cleanup continues even if the thread has not
                        // finished.
                        pt.join(1000);
                    }
                } catch (InterruptedException e) {
                    DebugManager.getDefault().printWarning("VolumeRenderingServiceManager InterruptedException in cleanup");
                }
                if (mSingleStepMode) {
                    // No thread ran ProcessingThread.run in single-step mode, so services are
                    // closed here on the caller's thread.
                    pt.close();
                }
                mRequestQueue.clear();
                // The slot is cleared only if it still holds this pt; startProcessingThread spins
                // until it is null before installing a new one.
                mProcessingThread.compareAndSet(pt, null);
                mExceptions.clear();
            }
        }
    }

    public static boolean isRunning() {
        return mRunning.get();
    }

    public static boolean inProcessingThread() {
        ProcessingThread pt = (ProcessingThread)mProcessingThread.get();
        // Compares thread ids; in single-step mode the stored id is that of the thread that built
        // the ProcessingThread.
        return pt != null && pt.getId() == Thread.currentThread().getId();
    }

    public static void disconnectFromVrs(final ConnectionParameters connectionParameters, final VolumeLoaderManager volumeLoaderManager) {
        assert !mSingleStepMode || inProcessingThread();
        assert mRunning.get();
        addRequest(new Runnable() {
            private final VolumeLoaderManager mVLM = volumeLoaderManager;
            private final ConnectionParameters mVL = connectionParameters;

            @Override
            public void run() {
                assert inProcessingThread();
                VolumeRenderingService vrs = (VolumeRenderingService)mVolumeRenderingServices.get(mVL);
                if (vrs == null) {
                    return; // nothing more to do
                }
                try {
                    // The listener is removed only once this loader manager has no datasets left
                    // for the connection.
                    if (mVLM.getVolumeSourceDatasets(mVL).size() == 0) {
                        vrs.removeListener(mVLM);
                    }

                    int refCount = vrs.referenceCount();
                    assert refCount >= 0 : "Too many disconnects for VolumeRenderingService for url " + mVL + " refCount=" + refCount;
                    // The service is closed and dropped from the cache only at a count of zero; a
                    // negative count trips the assertion above.
                    if (refCount == 0) {
                        vrs.close();
                        mVolumeRenderingServices.remove(mVL);
                    }
                } catch (Exception e) {
                    // Stored under the service's own parameters; the next checkConnection for that
                    // service passes it to matching load operations.
                    mExceptions.put(vrs.getConnectionParameters(), new VolumeLoadingException("Cannot disconnect from VolumeRenderingService for url " + mVL, e));
                }
            }
        });
    }

    public static void cancelLoad(VolumeLoadingStrategy volumeLoadStrategy) {
        assert mRunning.get();
        final VolumeLoadingStrategy vls = volumeLoadStrategy;
        addRequest(new Runnable() {
            private final VolumeLoadingStrategy mVLS = vls;

            @Override
            public void run() {
                assert inProcessingThread();
                ConnectionParameters loc = mVLS.getVolumeLoadOperationKey().getVolumeLocation();
                VolumeRenderingService volumeRenderingService = (VolumeRenderingService)mVolumeRenderingServices.get(loc);

                // With no cached service for the location nothing happens, and the strategy is not
                // marked cancelled either.
                if (volumeRenderingService == null) {
                    return;
                }

                mVLS.cancel();
                volumeRenderingService.cancelLoad(mVLS.getVolumeLoadingParameters().getSeriesInstanceUid());
            }
        });
    }

    public static VolumeLoadingStrategy requestVolumeLoad(VolumeLoaderManager vlm, ConnectionParameters loc, VolumeSourceDataset vsd, VolumeLoadOperationManager mgr) {
        startProcessingThread();
        assert mSingleStepMode ? inProcessingThread() : !inProcessingThread();
        final VolumeLoadingStrategy vls = vlm.findStrategy(loc, vsd);

        // The loop has already been started, but nothing is queued for a strategy that cannot be
        // loaded.
        if (!vls.canBeLoaded()) {
            return null;
        }
        final VolumeLoaderManager volumeLoaderManager = vlm;
        final ConnectionParameters connectionParameters = loc;
        // Queued before the VolumeLoadRequest below; the FIFO queue makes sure the service exists
        // and has been checked when the load runs.
        addRequest(new Runnable() {
            private final VolumeLoaderManager mVLM = volumeLoaderManager;
            private final ConnectionParameters mVL = connectionParameters;

            public ConnectionParameters getConnectionParameters() { return mVL; }
            public VolumeLoaderManager getVolumeLoaderManager() { return mVLM; }

            @Override
            public void run() {
                assert inProcessingThread();
                VolumeRenderingService vrs = (VolumeRenderingService)mVolumeRenderingServices.get(mVL);
                if (vrs == null) {
                    // A service is created once per ConnectionParameters and registers the loader
                    // manager as its listener.
                    vrs = mVLM.createVolumeRenderingService(mVL);
                    mVolumeRenderingServices.put(mVL, vrs);
                    vrs.addListener(mVLM);
                }
                checkConnection(vrs);
            }
        });
        addRequest(new VolumeLoadRequest(vlm, loc, vls, mgr));
        return vls;
    }

    public static void addRequest(Runnable r) {
        assert mRunning.get();
        try {
            // put blocks only when the queue is full, which at the default capacity does not
            // happen in practice; on interrupt the request is not queued and only the stack trace
            // is printed.
            mRequestQueue.put(r);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static VolumeRenderingService selectVolumeRenderingService(ConnectionParameters loc) {
        assert inProcessingThread();
        VolumeRenderingService vrs = (VolumeRenderingService)mVolumeRenderingServices.get(loc);
        if (vrs == null) {
            // Unlike getVolumeRenderingService, which returns null, an unknown location is an
            // error here.
            throw new UnsupportedOperationException("Unknown Volume Rendering Service for: " + loc);
        }
        return vrs;
    }

    public static void setGlobalException(VolumeRenderingService volumeRenderingService, VolumeLoadingException e) {
        mExceptions.put(volumeRenderingService.getConnectionParameters(), e);
    }

    public static void setServerProcessStatus(VolumeRenderingService volumeRenderingService, boolean status) {
        assert inProcessingThread();
        Iterator it = VolumeLoadOperation.getAllVolumeLoadOperations().iterator();
        while (it.hasNext()) {
            VolumeLoadOperation op = (VolumeLoadOperation)it.next();
            // Status goes only to operations whose loader equals this service's loader.
            if (op.volumeLoaderEquals(volumeRenderingService.getVolumeLoader())) {
                op.handleServerStatus(status);
            }
        }
    }

    static public final VolumeRenderingService getVolumeRenderingService(ConnectionParameters loc) {
        assert inProcessingThread();
        VolumeRenderingService vrs = (VolumeRenderingService)mVolumeRenderingServices.get(loc);
        return vrs;
    }

    /**
     * this will simply go through all volume rendering services which
     * are held, and check their connections.
     */
    private static void checkVolumeRenderingServices() {
        Iterator it = mVolumeRenderingServices.values().iterator();
        while (it.hasNext()) {
            VolumeRenderingService s = (VolumeRenderingService)it.next();
            checkConnection(s);
        }
    }

    private static void volumeLoadOperationDoWork() {
        Iterator it = VolumeLoadOperation.getAllVolumeLoadOperations().iterator();
        while (it.hasNext()) {
            VolumeLoadOperation vlo = (VolumeLoadOperation)it.next();
            try {
                // Each operation's failure is stored on that operation, so one error does not stop
                // the others or the loop.
                vlo.doWork();
            } catch (Exception e) {
                vlo.setException(e);
            }
        }
    }

    private static void startProcessingThread() {
        // Only the caller that flips mRunning from false to true builds a thread; the spin waits,
        // in 10 ms steps, for close to clear the previous thread's slot.
        if (mRunning.compareAndSet(false, true)) {
            ProcessingThread pt = new ProcessingThread();
            while (!mProcessingThread.compareAndSet(null, pt)) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            pt.start();
        }
    }

    /**
     * Wraps a real Thread, or in single-step mode only records the constructing thread's id; start
     * and join then do nothing.
     */
    private static class ProcessingThread implements Runnable {
        private final long mTid;
        private final Thread mThread;

        public ProcessingThread() {
            super();
            if (!mSingleStepMode) {
                mThread = new Thread(this, "VrsManagerProcessingThread");
                mTid = mThread.getId();
            } else {
                mThread = null;
                mTid = Thread.currentThread().getId();
            }
        }

        public long getId() {
            return mTid;
        }

        public void start() {
            if (!mSingleStepMode) {
                assert mThread != null;
                mThread.start();
            }
        }

        public void join(long millis) throws InterruptedException {
            if (!mSingleStepMode) {
                assert mThread != null;
                mThread.join(millis);
            }
        }


        /**
         * Deadline for the next periodic check.
         */
        private long t = System.currentTimeMillis() + PERIOD;
        public Runnable doRun() {
            try {
                // Becomes zero or negative once the deadline has passed; poll then returns at once
                // if the queue is empty.
                long timeout = t - System.currentTimeMillis();
                // wait here until there is something to do
                Runnable r = (Runnable)mRequestQueue.poll(timeout, TimeUnit.MILLISECONDS);

                if (null != r) {
                    r.run();
                }

                long t1 = System.currentTimeMillis();
                // With PERIOD 100, a request that ends 30 ms before t skips the checks, and the
                // next poll waits at most 30 ms. In single-step mode the checks run on every call.
                if (t1 >= t || mSingleStepMode) {
                    checkVolumeRenderingServices();
                    // In single-step mode load operations advance only on STEP_REQUEST, so
                    // processQueuedRequest runs a request and the connection checks without any
                    // load work.
                    if (!mSingleStepMode || r == STEP_REQUEST) {
                        volumeLoadOperationDoWork();
                    }
                    t = t1 + PERIOD;
                }
                // Returns the request that ran, or null on timeout; step and processQueuedRequest
                // assert on this value.
                return r;
            } catch (Exception e) {
                // Logged and swallowed so the loop keeps running; the caller gets null.
                DebugManager.getDefault().printException("VolumeRenderingServiceManager: Exception in processing thread.", e);
            }
            return null;
        }

        public void close() {
            Iterator it = mVolumeRenderingServices.values().iterator();
            while (it.hasNext()) {
                VolumeRenderingService s = (VolumeRenderingService)it.next();
                s.close();
            }
            mVolumeRenderingServices.clear();
        }

        @Override
        public void run() {
            // Runs until close flips mRunning, then closes every cached service on this thread.
            while (mRunning.get()) {
                doRun();
            }
            close();
        }
    }

    private static void checkConnection(VolumeRenderingService vrs) {
        ConnectionParameters instanceUrl = vrs.getConnectionParameters();

        // Any pending exception for this connection is passed to its load operations before the
        // connection is checked again.
        checkGlobalException(instanceUrl);

        if (!mSingleStepMode) {
            vrs.checkConnectionNonBlocking();
        } else {
            // Single-step mode checks with a blocking call; a failure is saved and passed on by
            // the next checkConnection.
            try {
                vrs.checkConnection();
            } catch (Exception e) {
                mExceptions.put(instanceUrl, new VolumeLoadingException("Cannot connect VolumeRenderingService for " + instanceUrl, e));
            }
        }
    }

    public static void checkGlobalException(ConnectionParameters connectionParams) {
        VolumeLoadingException exception = getGlobalException(connectionParams);
        if (exception != null) {
            Iterator it = VolumeLoadOperation.getAllVolumeLoadOperations().iterator();
            while (it.hasNext()) {
                VolumeLoadOperation vlo = (VolumeLoadOperation)it.next();
                if (vlo.getLoader().getConnectionParameters().equals(connectionParams)) {
                    vlo.setException(exception);
                }
            }
        }
    }

    /**
     * volatile because both the caller and the processing thread read it.
     */
    private static volatile boolean mSingleStepMode = false;

    /**
     * Drops pending requests and starts the loop. A ProcessingThread chooses between a real thread
     * and the caller's thread when it is built, and startProcessingThread builds one only if the
     * loop is not already running.
     */
    public static void setSingleStepMode(boolean singleStepMode) {
        mSingleStepMode = singleStepMode;
        mRequestQueue.clear();
        startProcessingThread();
    }

    /**
     * Empty sentinel, recognized in doRun by identity.
     */
    private static final Runnable STEP_REQUEST = new Runnable() {
        @Override
        public void run() {};
    };

    /**
     * Needs an empty queue so that the poll takes STEP_REQUEST itself; one full iteration, with
     * connection checks and load work, then runs on the caller's thread.
     */
    public static void step() {
        assert mSingleStepMode;
        assert mRequestQueue.size() == 0;

        VolumeRenderingServiceManager.addRequest(STEP_REQUEST);
        ProcessingThread pt = (ProcessingThread)VolumeRenderingServiceManager.mProcessingThread.get();
        Runnable r = pt.doRun();
        assert r == STEP_REQUEST;
    }

    /**
     * Runs the oldest queued request plus connection checks, without advancing load operations,
     * and returns the request.
     */
    public static Runnable processQueuedRequest() {
        assert mSingleStepMode;
        assert mRequestQueue.size() > 0;

        ProcessingThread pt = (ProcessingThread)VolumeRenderingServiceManager.mProcessingThread.get();
        Runnable r = pt.doRun();
        assert r != null;
        return r;
    }

    public static int requestQueueSize() {
        return VolumeRenderingServiceManager.mRequestQueue.size();
    }

}
