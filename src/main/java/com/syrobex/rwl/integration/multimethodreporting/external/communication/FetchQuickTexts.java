/*
 * Asks the IvCommunicator side to fetch the quick texts of one author; the call itself returns
 * null.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.mmodal.cds.ObjectId;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class FetchQuickTexts implements IvAction {
    private final ObjectId mAuthorId;

    public FetchQuickTexts(ObjectId authorId) {
        // Rejected at construction, before anything is sent: a null author, or one whose toString
        // is blank, such as whitespace only, throws IllegalArgumentException.
        if (authorId == null || StringUtils.isBlank(authorId.toString())) {
            throw new IllegalArgumentException("Missing author information.");
        }
        mAuthorId = authorId;
    }

    @Override
    public Void doIt(IvCommunicator communicator) throws Throwable {
        // Any exception from the fetch is returned to the sender as the call's error.
        communicator.fetchQuickTexts(mAuthorId);
        return null;
    }

    @Override
    public Serializable doIt(Object callback) throws Throwable {
        return doIt((IvCommunicator) callback);
    }

}
