/*
 * Carries an author id and a quick text to the side that holds the IvCommunicator and asks it to
 * add the quick text as that author's private one. The quick text it returns comes back as the
 * call's result. Both doIt methods lead to the same work: the generic one only casts the callback
 * and forwards.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.DuplicateQuickTextNameServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextServiceException;
import com.syrobex.multimethodreporting.lib.TemporarilyUnavailableServiceException;
import com.syrobex.multimethodreporting.lib.UnknownAuthorServiceException;

import java.io.Serializable;

public class AddPrivateQuickText implements IvAction {
    /**
     * Both fields travel inside the serialized action, so MultiModalQuickText must itself be
     * serializable or sending fails.
     */
    private final String mAuthorId;
    private final MultiModalQuickText mQuickText;

    public AddPrivateQuickText(String authorId, MultiModalQuickText qt) {
        mAuthorId = authorId;
        mQuickText = qt;
    }

    @Override
    public MultiModalQuickText doIt(IvCommunicator communicator) throws UnknownAuthorServiceException,
            DuplicateQuickTextNameServiceException, InvalidQuickTextServiceException,
            TemporarilyUnavailableServiceException, ServiceException, IvCommunicatorException {
        // Any exception thrown here is caught by Connection.doCall and sent back as the call's
        // error, not as a result.
        return communicator.addPrivateQuickText(mAuthorId, mQuickText);
    }

    @Override
    public Serializable doIt(Object callback) throws Throwable {
        // Generic entry used by Connection; a callback that is not an IvCommunicator fails with
        // ClassCastException, which also returns as the error.
        return doIt((IvCommunicator) callback);
    }
}
