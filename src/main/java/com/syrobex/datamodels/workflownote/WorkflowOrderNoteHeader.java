/*
 * An order-specific note header that adds an accession number, a patient id and an audience list
 * to the base id, date and alert flag. All of these must be non-null, and the base equality and
 * hashing are extended with them.
 */
package com.syrobex.datamodels.workflownote;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;

import java.util.Date;

public class WorkflowOrderNoteHeader extends AbstractWorkflowNoteHeader {

    private final String mAccessionNumber;
    private final String mPatientId;
    private final ImmutableList mAudienceList;
    
    public WorkflowOrderNoteHeader(String iNoteId, String iAccessionNumber, String iPatientId,
        Date iCreationDate, boolean iIsAlert, ImmutableList iAudienceList) {
        // super runs first and checks the note id and creation date, so a null in either fails
        // before the order fields are checked.
        super(iNoteId, iCreationDate, iIsAlert);
        mAccessionNumber = checkNotNull(iAccessionNumber);
        mPatientId = checkNotNull(iPatientId);
        mAudienceList = checkNotNull(iAudienceList);
    }

    public String getAccessionNumber() {
        return mAccessionNumber;
    }

    public String getPatientId() {
        return mPatientId;
    }

    public ImmutableList getAudienceList() {
        return mAudienceList;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // The hash starts from the base hash, so the id, date and flag stay part of it, and then
        // the order fields are folded in.
        int result = super.hashCode();
        result = prime * result + mAccessionNumber.hashCode();
        result = prime * result + mAudienceList.hashCode();
        result = prime * result + mPatientId.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object iObj) {
        if (this == iObj) {
            return true;
        }
        if (!super.equals(iObj)) {
            return false;
        }
        if (getClass() != iObj.getClass()) {
            return false;
        }
        WorkflowOrderNoteHeader that = (WorkflowOrderNoteHeader) iObj;
        if (!mAccessionNumber.equals(that.mAccessionNumber)) {
            return false;
        }
        // List equality compares element by element in order, so the same audience listed in a
        // different order makes two headers unequal.
        if (!mAudienceList.equals(that.mAudienceList)) {
            return false;
        }
        if (!mPatientId.equals(that.mPatientId)) {
            return false;
        }
        return true;
    }
}
