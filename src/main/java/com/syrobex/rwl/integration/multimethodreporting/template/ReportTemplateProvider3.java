/*
 * Extends the template provider with quick-text editing: adding a private quick text for an
 * author, updating, deleting and querying with parameters. Each method declares the specific
 * service exceptions it can raise, so callers can tell an unknown author or owner, a duplicate
 * name, an invalid text or id, a conflict, temporary unavailability or a refresh in progress apart
 * from a general ServiceException.
 */
package com.syrobex.rwl.integration.multimethodreporting.template;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.DuplicateQuickTextNameServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextIdServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextServiceException;
import com.syrobex.multimethodreporting.lib.QuickTextConflictServiceException;
import com.syrobex.multimethodreporting.lib.QuickTextQueryParams;
import com.syrobex.multimethodreporting.lib.RefreshInProgressServiceException;
import com.syrobex.multimethodreporting.lib.TemporarilyUnavailableServiceException;
import com.syrobex.multimethodreporting.lib.UnknownAuthorServiceException;
import com.syrobex.multimethodreporting.lib.UnknownOwnerServiceException;

import java.util.List;

public interface ReportTemplateProvider3 extends ReportTemplateProvider {

	/**
	 * Returns the quick text as the service stores it, which callers should use instead of the
	 * argument.
	 */
	MultiModalQuickText addPrivateQuickText(String authorId, MultiModalQuickText quickText)
			throws UnknownAuthorServiceException, DuplicateQuickTextNameServiceException,
			InvalidQuickTextServiceException, TemporarilyUnavailableServiceException, ServiceException;

	MultiModalQuickText updateQuickText(MultiModalQuickText quickText) throws UnknownOwnerServiceException,
			DuplicateQuickTextNameServiceException, InvalidQuickTextServiceException,
			InvalidQuickTextIdServiceException, TemporarilyUnavailableServiceException,
			QuickTextConflictServiceException, ServiceException;

	/**
	 * The boolean result reports the service's answer on whether the deletion happened.
	 */
	boolean deleteQuickText(MultiModalQuickText quickText) throws UnknownOwnerServiceException,
			InvalidQuickTextServiceException, TemporarilyUnavailableServiceException, ServiceException;

	/**
	 * May raise RefreshInProgressServiceException, which the other quick-text methods do not
	 * declare.
	 */
	List getQuickTextsWithParams(QuickTextQueryParams params) throws UnknownOwnerServiceException,
			TemporarilyUnavailableServiceException, RefreshInProgressServiceException, ServiceException;

}
