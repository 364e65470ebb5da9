package com.syrobex.tools.lib.concurrent;

import com.syrobex.lib.logging.DebugUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the parts of a composite call into one map, from each part's context to its result or
 * its exception, and hands the map to the wrapped listener's handleSuccess when the composite
 * ends. A cancel goes to the wrapped listener instead.
 */
public class AccumulatingCallListener implements CompositeCallListener {

    private final CallListener mListener;
    /**
     * A LinkedHashMap keeps the parts in the order they reported. A second report under the same
     * context replaces the first one.
     */
    private final Map mResults = new LinkedHashMap();
    private boolean mCancelled = false;

    public AccumulatingCallListener(CallListener listener) {
        mListener = listener;
    }

    public synchronized void handlePartialSuccess(Object result, Object context) {
        mResults.put(context, result);
    }

    public synchronized void handlePartialException(Exception e, Object context) {
        mResults.put(context, e);
    }

    public void handleCancel() {
        synchronized (this) {
            mCancelled = true;
        }
        // This runs outside the lock, so a slow wrapped listener does not hold up parts that are
        // still reporting.
        mListener.handleCancel();
    }

    public void handleFinally() {
        Map results;
        boolean cancelled;
        synchronized (this) {
            // The map is copied, so the wrapped listener gets a map that later partial reports
            // cannot change.
            results = new LinkedHashMap(mResults);
            cancelled = mCancelled;
        }
        try {
            // After a cancel there is no success: the wrapped listener already had handleCancel
            // and now gets only handleFinally.
            if (!cancelled) {
                mListener.handleSuccess(results);
            }
        } finally {
            // handleFinally reaches the wrapped listener even when its handleSuccess throws.
            mListener.handleFinally();
        }
    }

    /**
     * The results of the parts that succeeded.
     */
    public static List extractResults(Map results) {
        List list = new ArrayList();
        for (Object value : results.values()) {
            if (!(value instanceof Exception)) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * The exceptions of the parts that failed.
     */
    public static List extractExceptions(Map results) {
        List list = new ArrayList();
        for (Object value : results.values()) {
            if (value instanceof Exception) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * The map without the parts that failed.
     */
    public static Map filterOutErrors(Map results) {
        Map map = new LinkedHashMap(results);
        for (Iterator iter = map.values().iterator(); iter.hasNext();) {
            if (iter.next() instanceof Exception) {
                iter.remove();
            }
        }
        return map;
    }

    public static void logErrors(String message, Map results) {
        for (Iterator iter = results.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getValue() instanceof Exception) {
                // The key is appended to the message with no separator.
                DebugUtilities.printException(message + entry.getKey(), (Exception) entry.getValue());
            }
        }
    }
}
