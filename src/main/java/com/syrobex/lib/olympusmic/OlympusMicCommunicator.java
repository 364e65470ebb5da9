/*
 * Static facade over one shared OlympusMicInvoker and OlympusMicEventHandler. initialize must
 * succeed first: until mIsLoaded is true, every public call returns null, NONE or 0 without
 * touching the invoker. openOlympusMic and closeOlympusMic are wrapped as Callables and queued to
 * a single consumer thread, created lazily, while the caller blocks until the task finishes.
 * disconnect, getConnectedModel and getDeviceCount call the invoker directly on the caller's
 * thread.
 */
package com.syrobex.lib.olympusmic;

import ezjcom.JComException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

public class OlympusMicCommunicator {
    private static Thread mThread;
    private static BlockingQueue mQueue = new LinkedBlockingQueue();
    /**
     * Volatile because initialize may write it on one thread while other threads read it through
     * isLoaded.
     */
    private static volatile boolean mIsLoaded = false;
    private static final OlympusMicEventHandler mEventHandler = new OlympusMicEventHandler();
    private static final OlympusMicInvoker mInvoker = new OlympusMicInvoker(mEventHandler);

    /**
     * Synchronized so that two threads making their first call at the same time create only one
     * consumer thread.
     */
    private synchronized static void init()
    {
        if (mThread == null) {
            mThread = new Thread(buildConsumer());
            mThread.start();
        }
    }

    public static void openOlympusMic() throws OlympusMicException {
        callServiceExceptionMethod(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                mInvoker.openOlympusMic();
                return null;
            }
        });
    }

    public static void closeOlympusMic() throws OlympusMicException {
        callServiceExceptionMethod(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                mInvoker.closeOlympusMic();
                // Disconnect runs on the consumer thread right after Terminate, which also clears
                // the event listener.
                disconnect();
                return null;
            }
        });
    }

    /**
     * Maps failures as follows: OlympusMicException is rethrown, JComException becomes an
     * OlympusMicException carrying its message, any other Throwable is wrapped in a
     * RuntimeException, and an interrupt while waiting yields null.
     */
    private static Object callServiceExceptionMethod(Callable aCallable) throws OlympusMicException {
        if (!isLoaded()) {
            return null;
        }

        try {
            return execute(aCallable);
        } catch (InterruptedException e) {
            //DO NOTHING
        } catch (OlympusMicException e) {
            throw e;
        } catch (JComException e) {
            throw new OlympusMicException("There was a JComException: " + e.getMessage());
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }

        return null;
    }

    // Runs the callable on the consumer thread and waits for its result.
    private static Object execute(final Callable aCallable) throws InterruptedException, Throwable {
        // One-element arrays let the anonymous task hand back its result or throwable. Writes made
        // before semaphore.release are visible to the caller after acquire returns.
        final Object[] result = new Object[1];
        final Throwable[] throwable = new Throwable[1];
        final Semaphore semaphore = new Semaphore(0);

        Runnable task = new Runnable() {
            public void run() {
                try {
                    result[0] = aCallable.call();
                } catch (Throwable e) {
                    throwable[0] = e;
                } finally {
                    // Released in finally so the waiting caller is woken even when call throws;
                    // otherwise acquire would block forever.
                    semaphore.release();
                }
            }
        };
        // The consumer must exist before the task is queued, or nothing would ever take it.
        init();
        mQueue.put(task);
        semaphore.acquire();
        if (throwable[0] != null) {
            throw throwable[0];
        }

        return result[0];
    }

    private static Runnable buildConsumer() {
        return new Runnable() {
            @Override
            public void run() {
                // Runs until interrupted while waiting on the queue; a task that throws is printed
                // and the loop continues.
                while (true) {
                    Runnable task = null;
                    try {
                        task = (Runnable) mQueue.take();
                    } catch (InterruptedException e) {
                        break;
                    }
                    try {
                        task.run();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * On JComException, mIsLoaded is reset to false, so later calls again become no-ops; for
     * example, getDeviceCount then returns 0.
     */
    public static void initialize() throws OlympusMicException, InitializationException {
        try {
            mInvoker.connect();
            mIsLoaded = true;
        } catch (JComException e) {
            mIsLoaded = false;
            throw new InitializationException("Failed to initialize: " + e.getMessage());
        }
    }

    public static boolean isLoaded() {
        return mIsLoaded;
    }

    /**
     * While not loaded, the listener is silently ignored.
     */
    public static void registerOlympusMicListener(OlympusMicListener aListener) throws OlympusMicException {
        if (isLoaded()) {
            mEventHandler.setListener(aListener);
        }
    }

    public static void disconnect() throws JComException {
        if (isLoaded()) {
            mInvoker.disconnect();
            mEventHandler.setListener(null);
        }
    }

    public static OlympusMicModel getConnectedModel() throws JComException {
        if (isLoaded()) {
            return mInvoker.getConnectedModel();
        }
        return OlympusMicModel.NONE;
    }

    public static int getDeviceCount() throws JComException {
        if (isLoaded()) {
            return mInvoker.getDeviceCount();
        }
        return 0;
    }
}
