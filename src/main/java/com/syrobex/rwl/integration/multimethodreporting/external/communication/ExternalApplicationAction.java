/*
 * Actions that run on the reporting application's side against MultiMethodReportingInterface. The
 * default generic doIt casts the callback, so implementers need only the typed method.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

import java.io.Serializable;

public interface ExternalApplicationAction extends Action {

    Serializable doIt(MultiMethodReportingInterface callback) throws Throwable;

    default Serializable doIt(Object callback) throws Throwable {
        return doIt((MultiMethodReportingInterface) callback);
    }
}
