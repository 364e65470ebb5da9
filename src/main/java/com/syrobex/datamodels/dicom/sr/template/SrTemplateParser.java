/*
 * Matches a document against a template, giving an instance or throwing SrTemplateParserException.
 */
package com.syrobex.datamodels.dicom.sr.template;

public interface SrTemplateParser {
    SrTemplateInstance parseTemplate(SrTemplate template, SrDocument document) throws SrTemplateParserException;
}
