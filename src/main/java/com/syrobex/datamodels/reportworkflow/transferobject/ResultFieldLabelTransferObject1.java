/*
 * Carries a ResultFieldLabel as its id, text and language name; readResolve builds a new label and
 * turns the name back with Language.parseLang.
 */
package com.syrobex.datamodels.reportworkflow.transferobject;

import com.syrobex.datamodels.reportworkflow.ResultFieldLabel;
import com.syrobex.datamodels.reportworkflow.ResultFieldLabel.Language;

/**
 * Transfer Object for ResultFieldLabel
 *
 */
public class ResultFieldLabelTransferObject1{
	
	public Long mLabelId;
	public String mLabel;
    public String mLanguage;
    
    public ResultFieldLabelTransferObject1() {
    }
    
    public ResultFieldLabelTransferObject1(ResultFieldLabel label) {
    	mLabelId = label.getLabelId();
    	mLabel = label.getText();
    	// Needs a non-null language, since name() is called on it directly.
    	mLanguage = label.getLanguage().name();
    }
    
    public ResultFieldLabel readResolve() {
    	return new ResultFieldLabel(mLabelId, mLabel, Language.parseLang(mLanguage));
    }
}
