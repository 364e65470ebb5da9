/*
 * Adapts quick-text persistence to an IvCommunicator. Each add, update or delete is forwarded to
 * the communicator. Any exception the communicator throws is logged, then rethrown as a
 * PersistenceException built by IvCommunicatorQuickTextExceptionConverter. The Object-typed
 * Persister methods cast their argument and delegate to the MultiModalQuickText overloads. Adds
 * always go to the private list of the author id given at construction.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.desktoputilities.persistence.Persister;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceException;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicator;

public class ExternalQuickTextPersister implements Persister
{
    private final IvCommunicator mIvCommunicator;
    private final String mAuthorId;

    public ExternalQuickTextPersister(final IvCommunicator ivCommunicator, final String authorId)
    {
        mIvCommunicator = ivCommunicator;
        mAuthorId = authorId;
    }

    @Override
    public boolean canPersist()
    {
        // Persistence is reported as available unconditionally, so failures only surface when a
        // call to the communicator throws.
        return true;
    }

    public MultiModalQuickText updateItem(final MultiModalQuickText quickText) throws PersistenceException
    {
        try
        {
            return mIvCommunicator.updateQuickText(quickText);
        }
        catch (Exception e)
        {
            DebugUtilities.printException("Error while trying to update a quick text", e);
            // Catching Exception means runtime failures are converted too; types the converter
            // does not recognize become UnknownError.
            throw IvCommunicatorQuickTextExceptionConverter.convertException(e);
        }
    }

    @Override
    public Object updateItem(final Object quickText) throws PersistenceException
    {
        // The cast throws ClassCastException for any other type, and that exception is not
        // converted, since it happens outside the try block.
        return updateItem((MultiModalQuickText)quickText);
    }

    public boolean deleteItem(final MultiModalQuickText quickText) throws PersistenceException
    {
        try
        {
            return mIvCommunicator.deleteQuickText(quickText);
        }
        catch (Exception e)
        {
            DebugUtilities.printException("Error while trying to delete a quick text", e);
            throw IvCommunicatorQuickTextExceptionConverter.convertException(e);
        }
    }

    @Override
    public boolean deleteItem(final Object quickText) throws PersistenceException
    {
        return deleteItem((MultiModalQuickText)quickText);
    }

    public MultiModalQuickText addItem(final MultiModalQuickText quickText) throws PersistenceException
    {
        // Quick texts are always added to the author's private list
        return addPrivateItem(mAuthorId, quickText);
    }

    @Override
    public Object addItem(final Object quickText) throws PersistenceException
    {
        return addItem((MultiModalQuickText)quickText);
    }

    /**
     * Every call from this class passes the stored author id as the username.
     */
    private MultiModalQuickText addPrivateItem(final String username, final MultiModalQuickText quickText) throws PersistenceException
    {
        try
        {
            return mIvCommunicator.addPrivateQuickText(username, quickText);
        }
        catch (Exception e)
        {
            DebugUtilities.printException("Error while trying to add a private quick text", e);
            throw IvCommunicatorQuickTextExceptionConverter.convertException(e);
        }
    }
}
