package com.syrobex.datamodels.dicom.sr.template;

import com.syrobex.datamodels.dicom.sr.ContentItem;
import com.syrobex.datamodels.dicom.sr.ValueType;

public interface ContentItemDescription extends ItemDescription {

   /**
    * @return the type of ContentItem the described Content Item should be.
    */
   ValueType getValueType();

   /**
    * Returns true when the content item may be recorded under this description's row in the given
    * instance.
    */
   boolean matches(SrTemplateInstance templateInstance, ContentItem contentItem);

}
