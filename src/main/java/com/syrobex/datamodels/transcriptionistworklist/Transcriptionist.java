/*
 * Pairs a user name with a WorklistPersonName, both stored as given and returned unchanged by the
 * getters.
 */
package com.syrobex.datamodels.transcriptionistworklist;

import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

/**
 * A transcriptionist: the user name and the person's name.
 */
public class Transcriptionist {

    private final String mUsername;
    private final WorklistPersonName mPersonName;

    /**
     * Either argument may be null; nothing here checks them.
     */
    public Transcriptionist(String username, WorklistPersonName personName) {
        mUsername = username;
        mPersonName = personName;
    }

    public String getUsername() {
        return mUsername;
    }

    public WorklistPersonName getPersonName() {
        return mPersonName;
    }
}
