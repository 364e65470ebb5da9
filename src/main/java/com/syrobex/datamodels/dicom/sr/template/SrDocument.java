/*
 * A structured report reached through its root container content item.
 */
package com.syrobex.datamodels.dicom.sr.template;

import com.syrobex.datamodels.dicom.sr.ContainerContentItem;

public interface SrDocument {
    ContainerContentItem getContent();
}
