/*
 * A ServiceException subtype taking a message and a cause, registered by
 * RadiologistReportTemplateProtocol1.
 */
package com.syrobex.reporttemplateservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class RadiologistDocumentModelException extends ServiceException {
    public RadiologistDocumentModelException(String msg, Throwable t) {
        super(msg, t);
    }
}
