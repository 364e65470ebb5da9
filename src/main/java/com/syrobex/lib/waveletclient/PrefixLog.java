/*
 * Adds a fixed prefix to every message before passing it to a Debug instance at debug, trace or
 * error level.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.logging.Debug;

public class PrefixLog
{
    private final Debug mDebug;
    private final String mPrefix;

    public PrefixLog(Debug debug, String prefix)
    {
        mDebug = debug;
        mPrefix = prefix;
    }

    public void debug(String message)
    {
        mDebug.printDebug(mPrefix + message);
    }

    public void trace(String message)
    {
        mDebug.printTrace(mPrefix + message);
    }

    public void error(String message, Throwable t)
    {
        mDebug.printError(mPrefix + message);
        // A null throwable logs only the message, with no stack trace.
        if (t != null)
        {
            mDebug.printStackTrace(t);
        }
    }
}
