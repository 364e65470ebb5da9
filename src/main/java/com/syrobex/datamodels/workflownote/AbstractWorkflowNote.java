/*
 * Base for workflow notes: it holds the note text, the author username and the author name, all of
 * which must be non-null, and defines equality and hashing over those three fields. Subclasses add
 * a header and extend equals and hashCode by calling these versions first.
 */
package com.syrobex.datamodels.workflownote;

import static com.google.common.base.Preconditions.checkNotNull;

public class AbstractWorkflowNote {
    
    private final String mNoteText;
    private final String mAuthorUsername;
    private final PersonName mAuthorName;

    /**
     * checkNotNull throws NullPointerException on any null argument, so every field is non-null
     * and the hashCode and equals below can use the fields without null checks.
     */
    public AbstractWorkflowNote(String iNoteText, String iAuthorUsername, PersonName iAuthorName) {
        mNoteText = checkNotNull(iNoteText);
        mAuthorUsername = checkNotNull(iAuthorUsername);
        mAuthorName = checkNotNull(iAuthorName);
    }

    public String getNoteText() {
        return mNoteText;
    }

    public String getAuthorUsername() {
        return mAuthorUsername;
    }

    public PersonName getAuthorName() {
        return mAuthorName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mAuthorName.hashCode();
        result = prime * result + mAuthorUsername.hashCode();
        result = prime * result + mNoteText.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object iObj) {
        if (this == iObj) {
            return true;
        }
        if (iObj == null) {
            return false;
        }
        // This requires the exact runtime class, so a note never equals an instance of a different
        // subclass, even when the text and author match.
        if (getClass() != iObj.getClass()) {
            return false;
        }
        AbstractWorkflowNote that = (AbstractWorkflowNote) iObj;
        if (!mAuthorName.equals(that.mAuthorName)) {
            return false;
        }
        if (!mAuthorUsername.equals(that.mAuthorUsername)) {
            return false;
        }
        if (!mNoteText.equals(that.mNoteText)) {
            return false;
        }
        return true;
    }
}
