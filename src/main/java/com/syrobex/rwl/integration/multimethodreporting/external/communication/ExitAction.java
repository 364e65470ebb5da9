/*
 * Asks the reporting application to exit; it carries no data and answers with null.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

import java.io.Serializable;

public class ExitAction implements ExternalApplicationAction {

    @Override
    public Void doIt(MultiMethodReportingInterface callback) throws CommunicationException {
        // A CommunicationException thrown by the callback is sent back to the caller as the call's
        // error.
        callback.exit();
        return null;
    }

    @Override
    public Serializable doIt(Object callback) throws Throwable {
        return doIt((MultiMethodReportingInterface) callback);
    }

}
