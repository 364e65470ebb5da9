/*
 * Plain value key of accession number and patient id, both nullable, compared and hashed by the
 * two values together. The class and its accessors, hashCode and equals are final, so no subclass
 * can change this contract.
 */
package com.syrobex.datamodels.worklist;

public final class WorkflowItemId {

    private final String mAccessionNumber;
    private final String mPatientId;

    public WorkflowItemId(String accessionNumber, String patientId) {
        mAccessionNumber = accessionNumber;
        mPatientId = patientId;
    }

    public final String getAccessionNumber() {
        return mAccessionNumber;
    }

    public final String getPatientId() {
        return mPatientId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [Acc#: " + mAccessionNumber + ", Pid: " + mPatientId + "]";
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Both parts feed the hash in order; with both null the result is 31 * (31 * 1 + 0) + 0 =
        // 961.
        result = prime * result + (mAccessionNumber == null ? 0 : mAccessionNumber.hashCode());
        result = prime * result + (mPatientId == null ? 0 : mPatientId.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof WorkflowItemId)) {
            // A UniversalWorkflowItemId throws IllegalArgumentException, mirroring that class's
            // equals, so the two id kinds are never quietly judged unequal.
            if (obj instanceof UniversalWorkflowItemId) {
                throw new IllegalArgumentException("Potentially invalid comparison: cannot compare " + obj + " with " + this);
            }
            return false;
        }
        WorkflowItemId other = (WorkflowItemId) obj;
        // A null accession number matches only another null one; the patient id follows the same
        // rule below.
        if (mAccessionNumber == null) {
            if (other.mAccessionNumber != null) {
                return false;
            }
        } else if (!mAccessionNumber.equals(other.mAccessionNumber)) {
            return false;
        }
        if (mPatientId == null) {
            if (other.mPatientId != null) {
                return false;
            }
        } else if (!mPatientId.equals(other.mPatientId)) {
            return false;
        }
        return true;
    }
}
