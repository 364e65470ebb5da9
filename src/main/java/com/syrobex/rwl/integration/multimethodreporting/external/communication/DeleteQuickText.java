/*
 * Asks the IvCommunicator side to delete one quick text and sends back the Boolean it returns. The
 * generic doIt only casts the callback and forwards to the typed one.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextServiceException;
import com.syrobex.multimethodreporting.lib.TemporarilyUnavailableServiceException;
import com.syrobex.multimethodreporting.lib.UnknownOwnerServiceException;

import java.io.Serializable;

public class DeleteQuickText implements IvAction {
    /**
     * The whole quick text is serialized with the action, not just an identifier.
     */
    private final MultiModalQuickText mQuickText;

    public DeleteQuickText(MultiModalQuickText qt) {
        mQuickText = qt;
    }

    @Override
    public Boolean doIt(IvCommunicator communicator) throws UnknownOwnerServiceException, InvalidQuickTextServiceException,
            TemporarilyUnavailableServiceException, ServiceException, IvCommunicatorException {

        // Failures such as an unknown owner or an invalid quick text come back to the sender as
        // the call's error, not as false.
        return communicator.deleteQuickText(mQuickText);
    }

    @Override
    public Serializable doIt(Object callback) throws Throwable {
        // Casts the callback; Connection passes the object it was created with.
        return doIt((IvCommunicator) callback);
    }

}
