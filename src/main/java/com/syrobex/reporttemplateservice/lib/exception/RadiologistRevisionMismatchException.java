/*
 * A narrower RadiologistReportTemplateException, so catching the parent type also catches this
 * one.
 */
package com.syrobex.reporttemplateservice.lib.exception;

public class RadiologistRevisionMismatchException extends RadiologistReportTemplateException {

    public RadiologistRevisionMismatchException(String msg, Throwable t) {
        super(msg, t);
    }

}
