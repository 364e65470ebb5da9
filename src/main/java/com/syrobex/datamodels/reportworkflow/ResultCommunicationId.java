package com.syrobex.datamodels.reportworkflow;

import com.google.common.base.Objects;

/**
 * Represents id of {@link ResultCommunication} object. Besides the string value, the id carries its origin: the
 * communication identified by it may be local, external, or of unknown origin. The origin is given when the id is
 * created using the static factories.
 * 
 * @see ResultCommunication#getResultCommunicationId()
 */
public class ResultCommunicationId {

    private final String mId;

    /** Indicates id origin. If <tt>null</tt> then id is unknown origin. */
    private Boolean mIsLocal;

    public ResultCommunicationId(final String id, final Boolean isLocal) {
        this.mId = id;
        this.mIsLocal = isLocal;
    }

    /**
     * Creates local id with given string value.
     */
    public static ResultCommunicationId createLocalId(final String id) {
        return new ResultCommunicationId(id, Boolean.TRUE);
    }

    /**
     * Creates external id with given string value.
     */
    public static ResultCommunicationId createExternalId(final String id) {
        return new ResultCommunicationId(id, Boolean.FALSE);
    }

    /**
     * Creates id with unknown origin.
     */
    public static ResultCommunicationId createUnknownId(final String id) {
        return new ResultCommunicationId(id, null);
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    /**
     * @return String value of this identifier.
     */
    public String getId() {
        return mId;
    }

    /**
     * @return <tt>true</tt> if this id represents a local id.
     */
    public boolean isLocal() {
        // A null origin counts as neither local nor external.
        return mIsLocal != null && mIsLocal;
    }

    /**
     * @return <tt>true</tt> if this id represents an external id.
     */
    public boolean isExternal() {
        return mIsLocal != null && !mIsLocal;
    }

    /**
     * @return <tt>true</tt> if id is known, i.e. it is local or external id.
     */
    public boolean isKnown() {
        return mIsLocal != null;
    }

    /**
     * @return <tt>true</tt> if we don't know the id origin.
     */
    public boolean isUnknown() {
        return !isKnown();
    }

    // -------------------------------------------------------------------------
    // Equality
    // -------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // The origin is part of identity: the same string as local and as unknown ids are not
        // equal.
        return Objects.hashCode(mId, mIsLocal);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || object.getClass() != getClass()) {
            return false;
        }
        ResultCommunicationId rcId = (ResultCommunicationId) object;
        return Objects.equal(mId, rcId.mId) && Objects.equal(mIsLocal, rcId.mIsLocal);
    }

    // -------------------------------------------------------------------------
    // Serialization
    // -------------------------------------------------------------------------

    @Override
    public String toString() {
        // The three branches match the three origin states.
        return getClass().getName() + "{id=" + mId
                + (isUnknown() ? " (unknown origin)" : isLocal() ? " (local)" : " (external)") + "}";
    }

}
