/*
 * Static facade over the SpeechMike COM bridge. load creates the event handler, an invoker wired
 * to that handler and a ComMessageSender, then connects; only a successful connect marks the
 * facade loaded. Each device operation wraps one invoker call in a Callable and passes it to
 * speechMikeCall. While the facade is unloaded, speechMikeCall returns null and does nothing;
 * otherwise it runs the call through the sender and turns any failure into SpeechMikeException.
 * unload reverses load, and all state lives in static fields shared by every caller.
 */
package com.syrobex.rwl.integration.speechmike;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.integration.ComMessageSender;
import com.syrobex.rwl.integration.speechmike.SpeechMikeControlUtilites.SpeechMikeDisplayState;
import com.syrobex.rwl.integration.speechmike.SpeechMikeControlUtilites.SpeechMikeLedColor;
import com.syrobex.rwl.integration.speechmike.SpeechMikeControlUtilites.SpeechMikeLedState;
import com.syrobex.rwl.integration.speechmike.com32server.SpeechMikeEventHandler;
import com.syrobex.rwl.integration.speechmike.com32server.SpeechMikeInvoker;

import ezjcom.JComException;

import java.util.concurrent.Callable;

public class SpeechMikeControlCommunicator {
    public static final String CO_CLASS_UIID = "{AAA44754-CC81-4692-91AF-7064E58EB22A}";
    public static final String I_SPEECH_MIKE_CONTROL_UIID = "{D153FC68-6086-4AC4-BB4D-B2E042988A41}";
    public static final String D_SPEECH_MIKE_CONTROL_EVENTS_UIID = "{D7540EDE-E5D5-422C-AD4A-A7324431F640}";

    /**
     * Set by load and cleared by unload; the invoker is built around this handler, and listeners
     * are added to it directly.
     */
    private static SpeechMikeEventHandler mSpeechMikeEventHandler = null;
    private static SpeechMikeInvoker mSpeechMikeInvoker = null;
    /**
     * Gatekeeper for speechMikeCall: while this is false, every device operation is a silent
     * no-op.
     */
    private static boolean mLoaded = false;

    private static ComMessageSender mComMessageSender = null;

    public static void load() {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Repeated calls are no-ops once connected. After a failed connect the flag is still
        // false, so the next call builds fresh objects and tries again.
        if (mLoaded) {
            return;
        }

        DebugManager.getDefault().printDebug("Load of SpeechMikeController.");

        mSpeechMikeEventHandler = new SpeechMikeEventHandler();
        mSpeechMikeInvoker = new SpeechMikeInvoker(mSpeechMikeEventHandler);
        mComMessageSender = new ComMessageSender();
        try {
            mSpeechMikeInvoker.connect();
            setLoaded(true);
        } catch (JComException ex) {
            // The handler, invoker and sender stay assigned after a failed connect, so addListener
            // still reaches the handler even though the facade is not loaded.
            DebugManager.getDefault().printException("SpeechMikeController failed to connect to Com32Server.", ex);
        }
    }

    public static void unload() {
        EventQueueUtilities.ensureEventDispatcherThread();
        if (!mLoaded) {
            return;
        }

        DebugManager.getDefault().printDebug("Unload of SpeechMikeController.");

        // The device is deactivated before it is deinitialized. A failure in either step is
        // logged, and the teardown in finally still runs.
        try {
            mSpeechMikeInvoker.deactivate();
            mSpeechMikeInvoker.deinitialize();
        } catch (JComException ex) {
            DebugManager.getDefault().printException("SpeechMikeController cannot be deinitialize gracefully.", ex);
        } finally {
            try {
                if (mSpeechMikeEventHandler != null) {
                    mSpeechMikeEventHandler.shutDown();
                }
                mSpeechMikeEventHandler = null;
                mSpeechMikeInvoker.disconnect();
                mSpeechMikeInvoker = null;
                mComMessageSender = null;
                setLoaded(false);
            } catch (JComException ex) {
                DebugManager.getDefault().printException("SpeechMikeController failed to disconnect from Com32Server.", ex);
            }
        }
    }

    public static boolean isLoaded() {
        return mLoaded;
    }

    public static void addListener(SpeechMikeListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Silently ignored when load has never run or unload has already cleared the handler.
        if (mSpeechMikeEventHandler != null) {
            mSpeechMikeEventHandler.addListener(listener);
        }
    }

    public static void removeListener(SpeechMikeListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        if (mSpeechMikeEventHandler != null) {
            mSpeechMikeEventHandler.removeListener(listener);
        }
    }

    /**
     * Takes effect only after load has succeeded; passes false to the invoker's initialize.
     */
    public static void initialize() throws SpeechMikeException {
        speechMikeCall(new Callable() {
            @Override
            public Object call() throws Exception {
                mSpeechMikeInvoker.initialize(false);

                return null;
            }
        });
    }

    public static void activate() throws SpeechMikeException {
        speechMikeCall(new Callable() {
            @Override
            public Object call() throws Exception {
                mSpeechMikeInvoker.activate();

                return null;
            }
        });
    }

    public static void deinitialize() throws SpeechMikeException {
        speechMikeCall(new Callable() {
            @Override
            public Object call() throws Exception {
                mSpeechMikeInvoker.deinitialize();

                return null;
            }
        });
    }

    public static void deactivate() throws SpeechMikeException {
        speechMikeCall(new Callable() {
            @Override
            public Object call() throws Exception {
                mSpeechMikeInvoker.deactivate();

                return null;
            }
        });
    }

    /**
     * Returns 0 when the bridge is not loaded, because speechMikeCall returns null in that case.
     */
    public static int getNumberOfDevices() throws SpeechMikeException {
        Object count = speechMikeCall(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mSpeechMikeInvoker.getNumberOfDevices();
            }
        });
        // The result comes back as Object through the raw Callable path, so it is cast back to
        // Integer and unboxed.
        return count == null ? 0 : (Integer) count;
    }

    /**
     * All four arguments are forwarded unchanged to the invoker.
     */
    public static void setLed(final int deviceId, final int index, final SpeechMikeLedColor color, final SpeechMikeLedState state)
            throws SpeechMikeException {

        speechMikeCall(new Callable() {
            @Override
            public Object call() throws Exception {
                mSpeechMikeInvoker.setLed(deviceId, index, color, state);

                return null;
            }
        });
    }

    public static void displayState(final int deviceId, final SpeechMikeDisplayState displayState) throws SpeechMikeException {
        speechMikeCall(new Callable() {
            @Override
            public Object call() throws Exception {
                mSpeechMikeInvoker.setDisplayState(deviceId, displayState);

                return null;
            }
        });
    }

    /**
     * Keeps the sender's loaded flag in step with this class whenever a sender exists.
     */
    private static void setLoaded(boolean loaded) {
        mLoaded = loaded;
        if (mComMessageSender != null) {
            mComMessageSender.setLoaded(loaded);
        }
    }

    /**
     * Returns null without touching the sender while unloaded; getNumberOfDevices turns that null
     * into 0. Any Throwable from the sender, including unchecked exceptions and Errors, is wrapped
     * with the same message, so callers only ever see SpeechMikeException.
     */
    private static Object speechMikeCall(Callable callable) throws SpeechMikeException {
        if (!mLoaded) {
            return null;
        }

        try {
            return mComMessageSender.execute(callable);
        } catch (Throwable ex) {
            throw new SpeechMikeException("SpeechMike cannot communicate", ex);
        }
    }
}
