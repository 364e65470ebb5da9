/*
 * Defines a matcher that decides whether a content item fits an item description.
 */
package com.syrobex.datamodels.dicom.sr.template;

import com.syrobex.datamodels.dicom.sr.ContentItem;

public interface ContentItemDescriptionMatcher {
   boolean matches(SrTemplateInstance templateInstance, ContentItem content);
}
