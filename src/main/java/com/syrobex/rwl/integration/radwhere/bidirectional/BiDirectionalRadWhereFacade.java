/*
 * Operations a caller needs on an external dictation system: load it, log in and out, open and
 * close one report at a time, control its window, and change the accession numbers of the current
 * dictation. Most calls throw RadWhereException on failure.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.BiDirectionalRadWhereListener;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.RadWhereDictation;

import java.util.Collection;

public interface BiDirectionalRadWhereFacade {

	public void load() throws RadWhereException;

	public void login(String usernamesString, String pw) throws RadWhereException;

	public void logout() throws RadWhereException;

	public boolean openReport(final UniversalWorkflowItemId id) throws RadWhereException;

	/**
	 * Callers pass true to sign while closing and false to close without signing.
	 */
	public boolean closeReport(boolean completeReport) throws RadWhereException;

	public boolean isMinimized() throws RadWhereException;

	public void minimize() throws RadWhereException;

	public void maximize() throws RadWhereException;

	public RadWhereDictation getCurrentRadWhereDictation();

	public void setListener(BiDirectionalRadWhereListener biDirectionalRadWhereListener);

	/**
	 * The boolean result is ignored by the transaction manager, which checks the current dictation
	 * afterwards instead.
	 */
	public boolean addAccessionNumbers(Collection newAccNums) throws RadWhereException;

	public boolean removeAccessionNumbers(Collection accNumsToRemove) throws RadWhereException;

	public boolean isReportOpen();
}
