/*
 * Carries a ResultFinding as its id, its default priority level and its label set copied into an
 * array; readResolve builds a new ResultFinding from those three values.
 */
package com.syrobex.datamodels.reportworkflow.transferobject;

import com.syrobex.datamodels.reportworkflow.ResultFieldLabel;
import com.syrobex.datamodels.reportworkflow.ResultFinding;
import com.syrobex.datamodels.reportworkflow.ResultPriorityLevel;

import java.util.Set;

/**
 * Transfer Object for ResultFinding
 *
 */
public class ResultFindingTransferObject1{
	
	private Long mFindingId;
	
    private ResultFieldLabel[] mLabels;
    
    private ResultPriorityLevel mDefaultLevel;
    
    public ResultFindingTransferObject1() {
    }
    
    public ResultFindingTransferObject1(ResultFinding finding) {
    	Set labels = finding.getLabels();
    	mFindingId = finding.getFindingId();
    	// Because the array is sized to the set, toArray fills it in place. An empty set gives a
    	// zero-length array, and the label set must not be null.
    	mLabels = (ResultFieldLabel[]) labels.toArray(new ResultFieldLabel[labels.size()]);
    	mDefaultLevel = finding.getDefaultLevel();
    }
    
    public ResultFinding readResolve() {
    	return new ResultFinding(mFindingId, mDefaultLevel, mLabels);
    }
    
}
