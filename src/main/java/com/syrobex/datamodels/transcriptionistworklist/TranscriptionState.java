package com.syrobex.datamodels.transcriptionistworklist;

/**
 * The lock state of a dictation on the transcriptionist's worklist, named as the server names it.
 */
public enum TranscriptionState {

    /**
     * The server names differ from the constant names, so convert with getName and fromString, not
     * name and valueOf.
     */
    TRANSCRIBABLE("transcribable"),
    RESERVED("transcribe-reserved"),
    TRANSCRIBING("transcribe-locked"),
    TRANSCRIBED("transcribed");

    private final String mName;

    private TranscriptionState(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The state of the given name, or null for an unknown name.
     */
    public static TranscriptionState fromString(String name) {
        for (TranscriptionState state : values()) {
            // The argument is passed to equals, so a null name matches nothing and yields null.
            if (state.mName.equals(name)) {
                return state;
            }
        }
        return null;
    }

    public String toString() {
        return mName;
    }
}
