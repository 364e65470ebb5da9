/*
 * Wraps one id string as a TranscriptionistItemId whose equality and hash code follow that string;
 * the string may be null.
 */
package com.syrobex.datamodels.transcriptionistworklist;

/**
 * Identifies a dictation by the id the image server gives it.
 */
public class PacsTranscriptionistItemId implements TranscriptionistItemId {

    private final String mId;

    public PacsTranscriptionistItemId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /**
     * Two ids whose strings are both null are equal, and an id never equals an object that is not
     * a PacsTranscriptionistItemId.
     */
    public boolean equals(Object obj) {
        return obj instanceof PacsTranscriptionistItemId
                && (mId == null ? ((PacsTranscriptionistItemId) obj).mId == null : mId.equals(((PacsTranscriptionistItemId) obj).mId));
    }

    /**
     * Gives 0 for a null id, which keeps it consistent with equals.
     */
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }

    public String toString() {
        return mId;
    }
}
