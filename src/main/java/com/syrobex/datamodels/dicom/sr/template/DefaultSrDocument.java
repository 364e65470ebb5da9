/*
 * Wraps the root container content item of an SR document for the template parser.
 */
package com.syrobex.datamodels.dicom.sr.template;

import com.syrobex.datamodels.dicom.sr.ContainerContentItem;

public class DefaultSrDocument implements SrDocument {
   private final ContainerContentItem mContent;

   public DefaultSrDocument(final ContainerContentItem content) {
      mContent = content;
   }

   public ContainerContentItem getContent() {
      return mContent;
   }
}
