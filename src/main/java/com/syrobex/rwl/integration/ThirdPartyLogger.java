/*
 * Logging sink with trace, warning, error and exception levels, which isIllegalState uses for its
 * errors.
 */
package com.syrobex.rwl.integration;

public interface ThirdPartyLogger {

    public void printTrace(final String msg);

    public void printWarning(final String msg);

    public void printError(final String msg);

    public void printException(final String msg, final Exception e);

}
