/*
 * Carries a ResultPriorityLevel as its id, exigency, due time, label array and the names of its
 * display time unit and color. readResolve parses those names back and builds a new
 * ResultPriorityLevel from the six values.
 */
package com.syrobex.datamodels.reportworkflow.transferobject;

import com.syrobex.datamodels.reportworkflow.PriorityLevelColor;
import com.syrobex.datamodels.reportworkflow.ResultFieldLabel;
import com.syrobex.datamodels.reportworkflow.ResultPriorityLevel;
import com.syrobex.datamodels.reportworkflow.TimeUnit;

import java.util.Set;

/**
 * Transfer Object for ResultPriorityLevel
 *
 */
public class ResultPriorityLevelTransferObject1 {
	
	private Long mLevelId;
	
    private ResultFieldLabel[] mLabels;
    
    private Integer mDueInTime;
    
    private String mDisplayTimeUnit;
    
    private Integer mExigency;

    private String mColor;
    
    public ResultPriorityLevelTransferObject1() {
    }
    
    public ResultPriorityLevelTransferObject1(ResultPriorityLevel level) {
    	Set labels = level.getLabels();
    	mLevelId = level.getLevelId();
    	// Because the array is sized to the set, toArray fills it in place; the label set must not
    	// be null.
    	mLabels = (ResultFieldLabel[]) labels.toArray(new ResultFieldLabel[labels.size()]);
    	mDueInTime = level.getDueInTime();
    	// The display time unit and the color must both be non-null, because name() is called on
    	// each. readResolve turns the strings back with TimeUnit.parseTimeUnit and
    	// PriorityLevelColor.parseColor.
    	mDisplayTimeUnit = level.getDisplayTimeUnit().name();
    	mExigency = level.getExigency();
    	mColor = level.getColor().name();
    }
    
    public ResultPriorityLevel readResolve() {
    	PriorityLevelColor color = PriorityLevelColor.parseColor(mColor);
    	TimeUnit displayTimeUnit = TimeUnit.parseTimeUnit(mDisplayTimeUnit);
    	return new ResultPriorityLevel(mLevelId, mExigency, color, mDueInTime, displayTimeUnit, mLabels);
    }
    
}
