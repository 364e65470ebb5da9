/*
 * Holds the CDS connection state (client, customer id, site credential, password provider) and
 * confines access to one executor thread. The constructor runs a probe task on the given executor,
 * blocks until it finishes and records the thread that ran it; init and every getter throw
 * IllegalStateException from any other thread. The client, customer id and site credential stay
 * null until init runs on that thread.
 */
package com.syrobex.lib.mmodal;

import com.mmodal.cds.ObjectId;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

public class CdsNetState {
    private final Thread mTheThread;
    private final PasswordProvider mPasswordProvider;

    private CdsNet mCdsNet;
    private ObjectId mCustomerId;
    private SiteCredential mSiteCredential;

    public CdsNetState(ExecutorService executorService,
                       PasswordProvider passwordProvider) {
        // Blocks the constructing thread until the executor runs the probe; with a single-thread
        // executor, constructing on that executor's own thread would wait forever.
        mTheThread = determineThread(executorService);
        mPasswordProvider = passwordProvider;
    }

    public void init(CdsNet cdsNet, ObjectId cdsCustomerId, SiteCredential siteCredential) {
        ensureCdsExecutorThread();
        mCdsNet = cdsNet;
        mCustomerId = cdsCustomerId;
        mSiteCredential = siteCredential;
    }

    public CdsNet getCdsNet() {
        ensureCdsExecutorThread();
        return mCdsNet;
    }

    public ObjectId getCustomerId() {
        ensureCdsExecutorThread();
        return mCustomerId;
    }

    public SiteCredential getSiteCredentials() {
        ensureCdsExecutorThread();
        return mSiteCredential;
    }

    public String getMModalPassword() {
        ensureCdsExecutorThread();
        // The password is not stored here; each call asks the provider.
        return mPasswordProvider.getMModalPassword();
    }

    public PasswordProvider getPasswordProvider() {
        ensureCdsExecutorThread();
        return mPasswordProvider;
    }

    private void ensureCdsExecutorThread() {
        if (Thread.currentThread() != mTheThread) {
            throw new IllegalStateException("You can't do that from this thread. You must call the method on the thread associated to the CdsNetState.");
        }
    }

    /**
     * Only meaningful for an executor that runs all tasks on one thread; with a pool, the captured
     * thread is just whichever worker took the probe.
     */
    private static Thread determineThread(Executor executor) {
        Callable<Thread> getCountCallable = new Callable<Thread>() {
            @Override
            public Thread call() throws Exception {
                return Thread.currentThread();
            }
        };
        FutureTask<Thread> futureTask = new FutureTask<Thread>(getCountCallable);

        executor.execute(futureTask);
        
        try {
            return futureTask.get();
        } catch (InterruptedException e) {
            throw new IllegalStateException("Unexpected interrupted exception.");
        } catch (ExecutionException e) {
            throw new IllegalStateException("Unexpected exception.", e.getCause());
        }
    }
}
