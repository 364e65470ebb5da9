/*
 * Holds a TemplateSection's id and title, and rebuilds the section from them in readResolve.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateSection;

public class TemplateSectionTransferObject1 {
    private String mId;
    private String mTitle;
    
    public TemplateSectionTransferObject1() {
    }    
    
    public TemplateSectionTransferObject1(TemplateSection section) {
        mId = section.getId();
        mTitle = section.getTitle();
    }    
    
    public TemplateSection readResolve() {
        // A null id, as on an instance from the no-argument constructor, makes the TemplateSection
        // constructor throw NullPointerException; a null title is allowed.
        return new TemplateSection(mId, mTitle);
    }
}
