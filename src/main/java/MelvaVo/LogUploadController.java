/*
 * Tracks whether the server accepts uploaded log files and whether an upload is running. The
 * constructor starts a background check. When it finishes, configured holds its answer, supported
 * turns true, an automatic uploader becomes the upload state if the answer was yes, and the latch
 * opens. whenReady callers get isConfigured() once that has happened, and upload listeners hear
 * only real changes of the uploading flag.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Sets;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogUploadController extends HelpController {
    private static final int AWAIT_TIMEOUT_MINUTES = 2;
    /**
     * Counted down once, when the support check finishes, so whenReady calls waiting on a
     * background thread stop waiting.
     */
    private final CountDownLatch uploadLatch = new CountDownLatch(1);
    private final AtomicBoolean uploading = new AtomicBoolean(false);
    private StateListener uploadState = StateListener.NO_OP;
    /**
     * Turns true when the support check has finished, whatever its answer; configured holds the
     * answer.
     */
    private boolean supported;
    private boolean configured;

    private final Set listeners = Sets.newHashSet();

    public LogUploadController(ProtocolRepository mainContext) {
        super(mainContext);
        startSupportCheck();
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean isConfigured() {
        return configured;
    }

    /**
     * Once the check has finished, the callback runs now or later through the event queue. Before
     * that, it waits on the latch in the background for at most two minutes, so after a timeout it
     * reports the still-false configured flag.
     */
    public void whenReady(final UploadCallback uc) {
        CallListener listener = new CallAdapter() {
            @Override
            public void handleFinally() {
                uc.onResult(isConfigured());
            }
        };
        if (isSupported()) {
            EventQueueUtilities.invokeNowOrLater(new Runnable() {
                @Override
                public void run() {
                    listener.handleFinally();
                }
            });
        } else {
            CallableUtilities.execute(new Callable() {
                @Override
                public Boolean call() throws Exception {
                    uploadLatch.await(AWAIT_TIMEOUT_MINUTES, TimeUnit.MINUTES);
                    return null;
                }
            }, listener, Invoker.EVENT_THREAD_INVOKER);
        }
    }

    public StateListener getUploadState() {
        return uploadState;
    }

    public void addListener(UploadStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UploadStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isUploading() {
        return uploading.get();
    }

    public void setUploading(boolean value) {
        // compareAndSet succeeds only when the flag really changes, so a second setUploading(true)
        // notifies nobody; true fires onUploadStart and false fires onUploadEnd.
        if (uploading.compareAndSet(!value, value)) {
            boolean val = uploading.get();
            for (UploadStateListener listener : (Set<UploadStateListener>) listeners) {
                if (val) {
                    listener.onUploadStart();
                } else {
                    listener.onUploadEnd();
                }
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Listeners are dropped after the base reset, so none are notified until they are added
        // again.
        listeners.clear();
    }

    /**
     * Runs from the constructor, so the check begins as soon as the controller exists.
     */
    private void startSupportCheck() {
        CallableUtilities.execute(new Callable() {
            @Override
            public Boolean call() throws Exception {
                boolean b = LogUploader.isUploadAvailable(getContext().getServerUrl());
                Log.trace("Uploading Log Files to server is " + (b ? "" : "*NOT* ") + "supported");
                return Boolean.valueOf(b);
            }
        }, new CallAdapter() {

            public void onResult(final Boolean b) {
                setConfigured(b.booleanValue());
                // Only a yes answer creates the automatic uploader and makes it the upload state;
                // otherwise the no-op state stays.
                if (b.booleanValue()) {
                    setUploadState(LogUploadController.this, AutomaticLogFileUploader.create(getContext()));
                }
            }

            @Override
            public void handleFinally() {
                // Marks the check finished and opens the latch, releasing any whenReady callers
                // waiting on it.
                setSupported(true);
                getUploadLatch(LogUploadController.this).countDown();
            }

            @Override
            public void handleSuccess(Object result) {
                onResult((Boolean) result);
            }
        }, Invoker.EVENT_THREAD_INVOKER);
    }

    private void setSupported(boolean supported) {
        this.supported = supported;
    }

    private void setConfigured(boolean configured) {
        this.configured = configured;
    }

    static CountDownLatch getUploadLatch(LogUploadController uploader) {
        return uploader.uploadLatch;
    }

    static void setConfigured(LogUploadController uploader, boolean value) {
        uploader.setConfigured(value);
    }

    /**
     * Stores the state and returns it, for use from the anonymous handler.
     */
    static StateListener setUploadState(LogUploadController uploader, StateListener state) {
        return uploader.uploadState = state;
    }

    static void setSupported(LogUploadController uploader, boolean value) {
        uploader.setSupported(value);
    }

}
