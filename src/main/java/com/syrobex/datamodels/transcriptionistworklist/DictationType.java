package com.syrobex.datamodels.transcriptionistworklist;

/**
 * What a dictation on the transcriptionist's worklist holds, named as the server names it.
 */
public enum DictationType {

    /**
     * Each name is the server's string; fromString matches it exactly, case included, and getName
     * or toString gives it back.
     */
    DICTATION("dictation"),
    ADDENDUM("addendum"),
    AUDIO_ADDENDUM_ONLY("audio-addendum-only"),
    READ_ONLY("read-only");

    private final String mName;

    private DictationType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The type of the given name, or null for an unknown name.
     */
    public static DictationType fromString(String name) {
        for (DictationType type : values()) {
            // The argument is passed to equals, so a null name matches nothing and yields null.
            if (type.mName.equals(name)) {
                return type;
            }
        }
        return null;
    }

    public String toString() {
        return mName;
    }
}
