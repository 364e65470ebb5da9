/*
 * An item description whose row stands for another template, reached through getTemplate.
 */
package com.syrobex.datamodels.dicom.sr.template;

public interface TemplateItemDescription extends ItemDescription {
    SrTemplate getTemplate();
}
