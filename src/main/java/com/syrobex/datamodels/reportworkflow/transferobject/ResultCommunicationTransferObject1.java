/*
 * Flattens a ResultCommunication into strings, dates, actors and a followup list, and readResolve
 * builds a new ResultCommunication from them. Unlike the second transfer form, it keeps only the
 * id string and not whether the id was local or external. Status travels as its enum constant name
 * and is turned back with Status.lookup.
 */
package com.syrobex.datamodels.reportworkflow.transferobject;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.reportworkflow.ResultCommunication.Status;
import com.syrobex.datamodels.reportworkflow.ResultCommunicationId;
import com.syrobex.datamodels.user.Actor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Transfer Object for ResultCommunication
 *
 */
public class ResultCommunicationTransferObject1  {
    
    // ResultCommunication fields
    private String          mCommunicationId;
    private String          mAccessionNumber;
    private Actor           mEnteredBy;
    private Date            mEnteredTime;
    private String          mInstruction;
    private Actor           mCompletedBy;
    private Date            mCompletedTime;
    /**
     * Holds the status enum name, or null when the source had no status.
     */
    private String          mStatus;
    private String          mPriority;
    /**
     * Raw list. The constructor stores a new ArrayList built from the source's followups, so later
     * adds or removals on the source list do not reach it, though the elements themselves are
     * shared. A null source list stays null.
     */
    private List            mCommunicationFollowups;

    public ResultCommunicationTransferObject1() {
        super();
    }

    public ResultCommunicationTransferObject1(ResultCommunication rc) {
        
        // ResultCommunication fields
        ResultCommunicationId resultCommunicationId = rc.getResultCommunicationId();
        this.mCommunicationId = resultCommunicationId != null ? resultCommunicationId.getId() : null;
        this.mAccessionNumber = rc.getAccessionNumber();
        this.mEnteredBy = rc.getEnteredBy();
        this.mEnteredTime = rc.getEnteredTime();
        this.mInstruction = rc.getInstruction();
        this.mCompletedBy = rc.getCompletedBy();
        this.mCompletedTime = rc.getCompletedTime();
        if (rc.getStatus() == null) {
            this.mStatus = null;
        } else {
            this.mStatus = rc.getStatus().name();
        }
        this.mPriority = rc.getPriority();
        if (rc.getCommunicationFollowups() != null) {
            this.mCommunicationFollowups = new ArrayList(rc.getCommunicationFollowups());
        } else {
            this.mCommunicationFollowups = null;
        }
        
    }
    
    /**
     * Builds a fresh ResultCommunication on each call. The id is rebuilt with createUnknownId
     * whatever kind it had when captured, so a local id 42 comes back as an unknown id 42.
     */
    public ResultCommunication readResolve() {
        
        ResultCommunication rc = new ResultCommunication();
        
        // ResultCommunication fields
        rc.setResultCommunicationId(ResultCommunicationId.createUnknownId(this.mCommunicationId));
        rc.setAccessionNumber(this.mAccessionNumber);
        rc.setEnteredBy(this.mEnteredBy);
        rc.setEnteredTime(this.mEnteredTime);
        rc.setInstruction(this.mInstruction);
        rc.setCompletedBy(this.mCompletedBy);
        rc.setCompletedTime(this.mCompletedTime);
        rc.setStatus(Status.lookup(this.mStatus));
        rc.setPriority(this.mPriority);
        rc.setCommunicationFollowups(this.mCommunicationFollowups);

        return rc;
    }
}
