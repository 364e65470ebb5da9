/*
 * Flattens a CommunicationFollowup into plain fields and builds a new one from them. The
 * constructor splits the followup's id object into its string and a nullable Boolean kind flag.
 * readResolve hands both to resolveCommunicationId so the rebuilt id keeps its kind, then copies
 * the remaining fields back through the setters.
 */
package com.syrobex.datamodels.reportworkflow.transferobject;

import com.syrobex.datamodels.reportworkflow.CommunicationFollowup;
import com.syrobex.datamodels.reportworkflow.ResultCommunicationId;
import com.syrobex.datamodels.user.Actor;

import java.util.Date;

/**
 * Transfer Object for CommunicationFollowup
 *
 */
public class CommunicationFollowupTransferObject1 {
 
    private String        mFollowupId;
    private String        mCommunicationId;
    private Actor         mEnteredBy;
    private Date          mEnteredTime;
    private String        mFollowupText;
    /**
     * Three states: true for a local id, false for an external one, and null when the id was
     * absent or not known.
     */
    private Boolean       mIsLocal;

    public CommunicationFollowupTransferObject1() {
        super();
    }
    
    public CommunicationFollowupTransferObject1(CommunicationFollowup cf){
        ResultCommunicationId resultCommunicationId = cf.getResultCommunicationId();
        this.mCommunicationId = resultCommunicationId != null ? resultCommunicationId.getId() : null;
        // isLocal is asked only of a known id, so an unknown or null id leaves the flag null and
        // comes back as unknown.
        if (resultCommunicationId != null && resultCommunicationId.isKnown()) {
            this.mIsLocal = resultCommunicationId.isLocal();
        } else {
            this.mIsLocal = null;
        }
        this.mFollowupId = cf.getFollowupId();
        this.mEnteredBy = cf.getEnteredBy();
        this.mEnteredTime = cf.getEnteredTime();
        this.mFollowupText = cf.getFollowupText();
    }
    
    public CommunicationFollowup readResolve() {
        CommunicationFollowup cf = new CommunicationFollowup();
        resolveCommunicationId(cf);
        cf.setFollowupId(this.mFollowupId);
        cf.setEnteredBy(this.mEnteredBy);
        cf.setEnteredTime(this.mEnteredTime);
        cf.setFollowupText(this.mFollowupText);
        return cf;
    }

    /**
     * Example: id 42 with flag false becomes createExternalId(42). A null flag, including the case
     * where the id itself was null, sends the stored string, possibly null, to createUnknownId.
     */
    private void resolveCommunicationId(CommunicationFollowup cf) {
        if (this.mIsLocal != null) {
            if (this.mIsLocal) {
                cf.setResultCommunicationId(ResultCommunicationId.createLocalId(this.mCommunicationId));
            } else {
                cf.setResultCommunicationId(ResultCommunicationId.createExternalId(this.mCommunicationId));
            }
        } else {
            cf.setResultCommunicationId(ResultCommunicationId.createUnknownId(this.mCommunicationId));
        }
    }
}
