/*
 * An IvAction that sends one quick text to an IvCommunicator's updateQuickText and returns the
 * quick text that call yields, unlike the other actions here, which return null.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.DuplicateQuickTextNameServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextIdServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextServiceException;
import com.syrobex.multimethodreporting.lib.TemporarilyUnavailableServiceException;
import com.syrobex.multimethodreporting.lib.UnknownOwnerServiceException;

public class UpdateQuickText implements IvAction
{

    private final MultiModalQuickText mQuickText;

    public UpdateQuickText(final MultiModalQuickText quickText)
    {
        mQuickText = quickText;
    }

    /**
     * Nothing is caught here, so each exception from updateQuickText, such as a duplicate-name or
     * unknown-owner one, passes straight to whoever runs the action.
     */
    public MultiModalQuickText doIt(final IvCommunicator ivCommunicator) throws UnknownOwnerServiceException, DuplicateQuickTextNameServiceException,
            InvalidQuickTextServiceException, InvalidQuickTextIdServiceException, TemporarilyUnavailableServiceException, ServiceException,
            IvCommunicatorException
    {
        return ivCommunicator.updateQuickText(mQuickText);
    }

}
