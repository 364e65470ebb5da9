/*
 * Routes text from the kdu library through the Debug logger. initializeErrorHandling registers one
 * instance that throws KduException for errors and another that logs warnings. Text builds up
 * through Put_text until Flush with end_of_message, which takes the whole message, clears the
 * buffer and then throws or logs it.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.logging.Debug;

import kdu_jni.KduException;
import kdu_jni.Kdu_global;
import kdu_jni.Kdu_message;

public class KduDebugMessage extends Kdu_message {
    private Debug mDebug;
    private boolean mThrowExceptions;
    private StringBuffer mMessage;

    public static void initializeErrorHandling(Debug debug) {
        KduDebugMessage debugError = new KduDebugMessage(debug, true);
        KduDebugMessage debugWarn = new KduDebugMessage(debug, false);

        try {
            Kdu_global.Kdu_customize_errors(debugError);
            Kdu_global.Kdu_customize_warnings(debugWarn);
        } catch (KduException e) {
            debug.printError("Unable to set kdu error/warn logging");
            debug.printStackTrace(e);
        }
    }

    private KduDebugMessage(Debug debug, boolean throwExceptions) {
        mDebug = debug;
        mThrowExceptions = throwExceptions;
        mMessage = new StringBuffer();
    }

    public void Put_text(String msg) {
        mMessage.append(msg);
    }

    /**
     * A flush without end_of_message leaves the text buffered so the message can keep growing.
     */
    public void Flush(boolean end_of_message) throws KduException {
        if (end_of_message) {
            String msg = mMessage.toString();

            //make sure there is nothing left to that message
            mMessage.setLength(0);

            if (mThrowExceptions) {
                throw new KduException(msg);
            } else {
                mDebug.printError(msg);
            }
        }
    }
}
