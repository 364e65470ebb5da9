/*
 * Result of matching a document to a template: content items and sub-template instances grouped by
 * template row.
 */
package com.syrobex.datamodels.dicom.sr.template;

import java.util.List;

public interface SrTemplateInstance {
    SrTemplate getTemplate();

    List getContent();

    List getContent(int templateRow);

    List getSubTemplateInstances(int templateRow);
}
