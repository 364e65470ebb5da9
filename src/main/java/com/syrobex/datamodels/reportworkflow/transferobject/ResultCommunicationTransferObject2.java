/*
 * Flattens a ResultCommunication into plain values and builds a new one from them, covering the
 * level, finding, assignment, comment and last-modified fields as well as the basic ones. The
 * constructor splits the id object into its string and a nullable Boolean kind flag. readResolve
 * hands both to resolveCommunicationId so the rebuilt id keeps its local, external or unknown
 * kind, then copies the other fields through the setters. Status crosses as its enum constant name
 * and returns through Status.lookup, while the priority level object is carried as it is.
 */
package com.syrobex.datamodels.reportworkflow.transferobject;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.reportworkflow.ResultCommunication.Status;
import com.syrobex.datamodels.reportworkflow.ResultCommunicationId;
import com.syrobex.datamodels.reportworkflow.ResultPriorityLevel;
import com.syrobex.datamodels.user.Actor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Transfer Object for ResultCommunication
 *
 */
public class ResultCommunicationTransferObject2 {

    // ResultCommunication fields
    private String          mCommunicationId;
    private String          mAccessionNumber;
    private Actor           mEnteredBy;
    private Date            mEnteredTime;
    private String          mInstruction;
    private Actor           mCompletedBy;
    private Date            mCompletedTime;
    private String          mStatus;
    private String          mPriority;
    private ResultPriorityLevel mLevel;
    private String              mFinding;
    private String              mCommunicatedTo;
    private Actor               mAssignedTo;
    private Date                mAssignedTime;
    private String              mComment;
    private Date                mLastModifiedTime;
    private List            mCommunicationFollowups;
    /**
     * Null means the id was missing or unknown; otherwise true marks a local id and false an
     * external one.
     */
    private Boolean         mIsLocal;

    public ResultCommunicationTransferObject2() {
        super();
    }

    public ResultCommunicationTransferObject2(ResultCommunication rc) {
        
        // ResultCommunication fields
        ResultCommunicationId resultCommunicationId = rc.getResultCommunicationId();
        this.mCommunicationId = resultCommunicationId != null ? resultCommunicationId.getId() : null;
        // isLocal is asked only of a known id, so an unknown id keeps the flag null and is rebuilt
        // as unknown.
        if (resultCommunicationId != null && resultCommunicationId.isKnown()) {
            this.mIsLocal = resultCommunicationId.isLocal();
        } else {
            this.mIsLocal = null;
        }
        this.mAccessionNumber = rc.getAccessionNumber();
        this.mEnteredBy = rc.getEnteredBy();
        this.mEnteredTime = rc.getEnteredTime();
        this.mInstruction = rc.getInstruction();
        this.mCompletedBy = rc.getCompletedBy();
        this.mCompletedTime = rc.getCompletedTime();
        // A null status stays null; otherwise only the constant's name() string is kept, for
        // Status.lookup to map back in readResolve.
        if (rc.getStatus() == null) {
            this.mStatus = null;
        } else {
            this.mStatus = rc.getStatus().name();
        }
        this.mPriority = rc.getPriority();
        // Copies into a new ArrayList so the stored list is separate from the source's, though the
        // elements are shared; a null list stays null.
        if (rc.getCommunicationFollowups() != null) {
            this.mCommunicationFollowups = new ArrayList(rc.getCommunicationFollowups());
        } else {
            this.mCommunicationFollowups = null;
        }

        // These fields have no counterpart in ResultCommunicationTransferObject1 and are copied
        // straight across as references.
        this.mLevel = rc.getLevel();
        this.mFinding = rc.getFinding();
        this.mCommunicatedTo = rc.getCommunicatedTo();
        this.mAssignedTo = rc.getAssignedTo();
        this.mAssignedTime = rc.getAssignedTime();
        this.mComment = rc.getComment();
        this.mLastModifiedTime = rc.getLastModifiedTime();
        
    }
    
    public ResultCommunication readResolve() {
        
        ResultCommunication rc = new ResultCommunication();

        // ResultCommunication fields
        resolveCommunicationId(rc);
        rc.setAccessionNumber(this.mAccessionNumber);
        rc.setEnteredBy(this.mEnteredBy);
        rc.setEnteredTime(this.mEnteredTime);
        rc.setInstruction(this.mInstruction);
        rc.setCompletedBy(this.mCompletedBy);
        rc.setCompletedTime(this.mCompletedTime);
        rc.setStatus(Status.lookup(this.mStatus));
        rc.setPriority(this.mPriority);
        rc.setCommunicationFollowups(this.mCommunicationFollowups);

        rc.setLevel(this.mLevel);
        rc.setFinding(this.mFinding);
        rc.setCommunicatedTo(this.mCommunicatedTo);
        rc.setAssignedTo(this.mAssignedTo);
        rc.setAssignedTime(this.mAssignedTime);
        rc.setComment(this.mComment);
        rc.setLastModifiedTime(this.mLastModifiedTime);

        return rc;
    }

    /**
     * Example: id 42 with flag true becomes createLocalId(42), with false createExternalId(42),
     * and with null createUnknownId(42). A null id string is passed on as null.
     */
    private void resolveCommunicationId(ResultCommunication rc) {
        if (this.mIsLocal != null) {
            if (this.mIsLocal) {
                rc.setResultCommunicationId(ResultCommunicationId.createLocalId(this.mCommunicationId));
            } else {
                rc.setResultCommunicationId(ResultCommunicationId.createExternalId(this.mCommunicationId));
            }
        } else {
            rc.setResultCommunicationId(ResultCommunicationId.createUnknownId(this.mCommunicationId));
        }
    }
}
