package com.syrobex.multimethodreporting.lib;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

/**
 * Defines a service for requesting MMR report templates and quick text.
 *
 * This should never be changed once it has been released. Instead versions of the interface should be
 * created that derives from the old ones to allow old clients to continue working.
 */
public interface ReportTemplateService3 extends ReportTemplateService2
{
    /**
     * Adds a private quick text
     *
     * @param authorId
     * @param quickText
     * @throws DuplicateQuickTextNameServiceException
     * @throws InvalidQuickTextServiceException
     * @throws UnknownAuthorServiceException
     * @throws TemporarilyUnavailableServiceException
     */
    public MultiModalQuickText addPrivateQuickText(String authorId, MultiModalQuickText quickText)
        throws UnknownAuthorServiceException, DuplicateQuickTextNameServiceException, InvalidQuickTextServiceException,
        TemporarilyUnavailableServiceException, ServiceException;

    /**
     * Updates a quick text
     *
     * @param quickText
     * @throws QuickTextConflictServiceException
     * @throws InvalidQuickTextIdServiceException
     * @throws DuplicateQuickTextNameServiceException
     * @throws InvalidQuickTextServiceException
     * @throws TemporarilyUnavailableServiceException
     * @throws UnknownOwnerServiceException
     */
    public MultiModalQuickText updateQuickText(MultiModalQuickText quickText) throws UnknownOwnerServiceException,
        DuplicateQuickTextNameServiceException, InvalidQuickTextServiceException, InvalidQuickTextIdServiceException,
        TemporarilyUnavailableServiceException, QuickTextConflictServiceException, ServiceException;

    /**
     * Deletes a quick text.
     *
     * @param quickText
     * @throws TemporarilyUnavailableServiceException
     * @throws InvalidQuickTextServiceException
     * @throws UnknownOwnerServiceException
     */
    public boolean deleteQuickText(MultiModalQuickText quickText) throws UnknownOwnerServiceException,
        InvalidQuickTextServiceException, TemporarilyUnavailableServiceException, ServiceException;

    /**
     * Gets quick texts matching the given query parameters
     *
     * @param params
     *            the query parameters
     * @throws RefreshInProgressServiceException
     * @throws TemporarilyUnavailableServiceException
     * @throws UnknownOwnerServiceException
     */
    public List getQuickTextsWithParams(QuickTextQueryParams params) throws UnknownOwnerServiceException,
        TemporarilyUnavailableServiceException, RefreshInProgressServiceException, ServiceException;
}
