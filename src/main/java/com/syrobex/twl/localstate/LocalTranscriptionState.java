package com.syrobex.twl.localstate;

/**
 * A LocalTranscriptionState is one of the possible local states for a given report.
 */
public enum LocalTranscriptionState {

    TRANSCRIBING("Transcribing"),
    DONE("Done");

    private final String stateName;

    private LocalTranscriptionState(String stateName) {
        this.stateName = stateName;
    }

    /**
     * The display name, not the constant name, is returned, so TRANSCRIBING prints as
     * "Transcribing".
     */
    @Override
    public String toString() {
        return stateName;
    }
}
