/*
 * Holds the identity of a worklist item: accession number, patient id, study instance UID and a
 * set of linked accession numbers, plus a UUID that alone decides equality and hashing. Each
 * public constructor funnels into the private one and draws a fresh random UUID, so two ids built
 * from the same values are never equal. toExternalForm copies every field, the UUID included, into
 * a Serializable holder, and fromExternalForm rebuilds an id from it that equals the original.
 * Comparing against a WorkflowItemId throws rather than returning false.
 */
package com.syrobex.datamodels.worklist;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.UUID;

public final class UniversalWorkflowItemId {

    private final String mAccessionNumber;
    private final String mPatientId;
    private final UUID mUuid;
    private final String mStudyInstanceUid;
    private final ImmutableSet<String> mLinkedAccessionNumbers;

    /**
     * A null WorkflowItemId gives a null accession number and a null patient id rather than
     * failing.
     */
    public UniversalWorkflowItemId(WorkflowItemId workflowItemId) {
        this(workflowItemId == null ? null : workflowItemId.getAccessionNumber(), workflowItemId == null
                ? null
                : workflowItemId.getPatientId());
    }

    public UniversalWorkflowItemId(String accessionNumber, String patientId) {
        this(accessionNumber, patientId, ImmutableSet.<String>of());
    }

    public UniversalWorkflowItemId(String accessionNumber, String patientId, String siu) {
        this(accessionNumber ,patientId, siu, ImmutableSet.<String>of());
    }

    public UniversalWorkflowItemId(String accessionNumber, String patientId, ImmutableSet<String> linkedAccessionNumbers) {
        // Fills the study instance UID with an empty string, not null.
        this(accessionNumber, patientId, "", linkedAccessionNumbers);
    }

    public UniversalWorkflowItemId(String accessionNumber, String patientId, String studyInstanceUid, ImmutableSet<String> linkedAccessionNumbers) {
        // Every public path ends here, where a new random UUID is drawn; only fromExternalForm
        // reuses an existing one.
        this(accessionNumber, patientId, studyInstanceUid, UUID.randomUUID(), linkedAccessionNumbers);
    }

    private UniversalWorkflowItemId(String accessionNumber, String patientId, String studyInstanceUid, UUID uuid, ImmutableSet<String> linkedAccessionNumbers) {
        // Rejects, with IllegalArgumentException, a linked set that contains the item's own
        // accession number; a null set fails here too, because contains is called on it.
        Preconditions.checkArgument(!linkedAccessionNumbers.contains(accessionNumber));
        mAccessionNumber = accessionNumber;
        mPatientId = patientId;
        mStudyInstanceUid = studyInstanceUid;
        mUuid = uuid;
        mLinkedAccessionNumbers = linkedAccessionNumbers;
    }

    public Object getUuid() {
        return mUuid;
    }

    public String getAccessionNumber() {
        return mAccessionNumber;
    }

    public String getPatientId() {
        return mPatientId;
    }

    public String getStudyInstanceUid() {
        return mStudyInstanceUid;
    }

    public ImmutableSet<String> getLinkedAcccessionNumbers() {
        return mLinkedAccessionNumbers;
    }

    @Override
    public String toString() {
        return "UWII Uuid[" + mUuid + "] Acc[" + mAccessionNumber + "] Pid[" + mPatientId + "] StudyUid[" + mStudyInstanceUid + "] LinkedAcc" + mLinkedAccessionNumbers;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only the UUID, in step with equals.
        result = prime * result + ((mUuid == null) ? 0 : mUuid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            // Being handed a WorkflowItemId throws IllegalArgumentException instead of returning
            // false; any other foreign type simply gives false.
            if (obj instanceof WorkflowItemId) {
                throw new IllegalArgumentException("Potentially invalid comparison: cannot compare " + obj + " with " + this);
            }
            return false;
        }
        UniversalWorkflowItemId other = (UniversalWorkflowItemId) obj;
        if (mUuid == null) {
            if (other.mUuid != null) {
                return false;
            }
        } else if (!mUuid.equals(other.mUuid)) {
            return false;
        }
        return true;
    }
    // toExternalForm

    public Serializable toExternalForm() {
        // The holder takes the set by reference; since it is an ImmutableSet, the snapshot cannot
        // change afterwards.
        return new SerializableUniversalWorkflowItemId(this);
    }

    public static UniversalWorkflowItemId fromExternalForm(Serializable uwiiExternalForm) throws IllegalArgumentException {
        if (uwiiExternalForm == null) {
            return null;
        } else if (uwiiExternalForm instanceof SerializableUniversalWorkflowItemId) {
            SerializableUniversalWorkflowItemId serialUwii = (SerializableUniversalWorkflowItemId) uwiiExternalForm;
            // Goes through the private constructor, so the saved UUID is kept and the linked-set
            // check runs again.
            return new UniversalWorkflowItemId(serialUwii.mAccessionNumber, serialUwii.mPatientId, serialUwii.mStudyInstanceUid, serialUwii.mUuid, serialUwii.mLinkedAccessionNumbers);
        } else {
            // Anything other than null or this class's own holder is refused with
            // IllegalArgumentException.
            throw new IllegalArgumentException("class: " + uwiiExternalForm.getClass() + " is not a recognized " + "serial form of a UniversalWorkflowItemId");
        }
    }

    // Static so the serial form does not drag along the enclosing, non-serializable instance.
    private static class SerializableUniversalWorkflowItemId implements Serializable {
        private final UUID mUuid;
        private final String mAccessionNumber;
        private final String mPatientId;
        private final String mStudyInstanceUid;
        private final ImmutableSet<String> mLinkedAccessionNumbers;

        SerializableUniversalWorkflowItemId(UniversalWorkflowItemId id) {
            mUuid = id.mUuid;
            mAccessionNumber = id.mAccessionNumber;
            mPatientId = id.mPatientId;
            mStudyInstanceUid = id.mStudyInstanceUid;
            mLinkedAccessionNumbers = id.mLinkedAccessionNumbers;
        }
    }
}
