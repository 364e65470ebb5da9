/*
 * Mutable copy of a UniformStudyDescriptor whose fields mirror it one for one. The copying
 * constructor fills them from the getters, and readResolve passes them to the descriptor's
 * constructor to build a new instance.
 */
package com.syrobex.datamodels.studyclassifier.transferobject;

import com.syrobex.datamodels.studyclassifier.UniformStudyDescriptor;

import java.util.ArrayList;
import java.util.List;

public class UniformStudyDescriptorTransferObject1
{
    private String mNormalizedProcedureCode;
    private String mNormalizedProcedureDescription;
    private String mNormalizedModality;
    private String mDetails;
    /**
     * Starts as an empty list, so an object made with the no-arg constructor and never filled
     * passes an empty list, not null, to readResolve.
     */
    private List mBodyParts = new ArrayList();
    
    public UniformStudyDescriptorTransferObject1()
    {        
    }
    
    public UniformStudyDescriptorTransferObject1(UniformStudyDescriptor uniformStudyDescriptor)
    {
        mNormalizedProcedureCode = uniformStudyDescriptor.getNormalizedProcedureCode();
        mNormalizedProcedureDescription = uniformStudyDescriptor.getNormalizedProcedureDescription();
        mNormalizedModality = uniformStudyDescriptor.getNormalizedModality();
        // Copies into a new ArrayList so this object owns its list. A null result from
        // getBodyParts would throw NullPointerException here.
        mBodyParts = new ArrayList(uniformStudyDescriptor.getBodyParts());
        mDetails = uniformStudyDescriptor.getDetails();
    }
    
    public UniformStudyDescriptor readResolve()
    {
        return new UniformStudyDescriptor(mNormalizedProcedureCode, mNormalizedProcedureDescription, mNormalizedModality, 
                mBodyParts, mDetails);
    }
}
