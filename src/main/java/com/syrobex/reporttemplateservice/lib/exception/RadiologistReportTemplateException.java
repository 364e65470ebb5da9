/*
 * A ServiceException subtype taking a message and a cause; it is registered by the protocol and is
 * the parent of RadiologistRevisionMismatchException.
 */
package com.syrobex.reporttemplateservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class RadiologistReportTemplateException extends ServiceException {
    public RadiologistReportTemplateException(String msg, Throwable t) {
        super(msg, t);
    }
}
