package com.syrobex.datamodels.worklist;

import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

/**
 * A "user" is a generic notion of a person concerned with a worklist item. It says nothing about access rights.
 *
 * <p>Besides a username, this class carries the user's bona fide name, so that both a human-identifiable name
 * and a concise username can be shown.
 */
public class WorklistUser {

    /**
     * Shared placeholder used where no real user is known; all three name parts are "unknown".
     */
    public static final WorklistUser UNKNOWN_USER = WorklistUserUtilities.createWorklistUser("unknown", "unknown", "unknown");
    /** User identifier, see class docs. */
    private final String mUsername;

    /** The user's name, see class docs. */
    private final WorklistPersonName mPersonName;

    public WorklistUser(String username, WorklistPersonName personName) {
        mUsername = username;
        mPersonName = personName;
    }

    /**
     * User identifier, see class docs.
     */
    public String getUsername() {
        return mUsername;
    }

    /**
     * The user's bona fide name, see class docs.
     */
    public WorklistPersonName getPersonName() {
        return mPersonName;
    }

    /**
     * Returns an empty string rather than null when no person name is set.
     */
    public String getFullName() {
        if (getPersonName() == null) {
            return "";
        } else {
            return getPersonName().getFullName();
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Both the person name and username take part, so users with the same username but
        // different names are not equal.
        result = prime * result + (mPersonName == null ? 0 : mPersonName.hashCode());
        result = prime * result + (mUsername == null ? 0 : mUsername.hashCode());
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
            return false;
        }
        WorklistUser other = (WorklistUser) obj;
        if (mPersonName == null) {
            if (other.mPersonName != null) {
                return false;
            }
        } else if (!mPersonName.equals(other.mPersonName)) {
            return false;
        }
        if (mUsername == null) {
            if (other.mUsername != null) {
                return false;
            }
        } else if (!mUsername.equals(other.mUsername)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints only the username, keeping the person name out of logs.
        return getClass().getSimpleName() + "[" + mUsername + "]";
    }
}
