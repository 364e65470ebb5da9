/*
 * Checked exception carrying only a message for a failed template parse.
 */
package com.syrobex.datamodels.dicom.sr.template;

public class SrTemplateParserException extends Exception {
    public SrTemplateParserException(String s) {
        super(s);
    }
}
