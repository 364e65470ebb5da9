/*
 * Pairs a PACS user name with an author ObjectId; toString gives the name followed by the id in
 * parentheses.
 */
package com.syrobex.lib.mmodal;

import com.mmodal.cds.ObjectId;

/**
 * Represents an MModal author
 */
public class Author {
    private final String mPacsUserName;
    private final ObjectId mAuthorId;

    public Author(String pacsUserName, ObjectId authorId) {
        this.mPacsUserName = pacsUserName;
        this.mAuthorId = authorId;
    }

    public String getPacsUsername() {
        return mPacsUserName;
    }

    public ObjectId getAuthorId() {
        return mAuthorId;
    }

    @Override
    public String toString() {
        return mPacsUserName + " (" + mAuthorId + ")";
    }
}
