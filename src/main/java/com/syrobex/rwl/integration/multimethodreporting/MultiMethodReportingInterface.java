/*
 * Declares the operations the rest of the program calls on the multi-method reporting component,
 * keyed by UniversalWorkflowItemId. It covers selecting the current item, giving it order and
 * expected-template information, finalizing its report text and dictation audio, and confirming
 * closing or discarding it. It also sets window visibility and session lock, and pushes report
 * templates, quick texts and a password, where several methods can throw CommunicationException.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.CommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodDictationException;
import com.syrobex.rwl.integration.multimethodreporting.template.MatchingTemplateInformation;

import java.io.File;
import java.util.List;

public interface MultiMethodReportingInterface
{
	public abstract void setCurrent(UniversalWorkflowItemId workflowItemId)
			throws CommunicationException;

	public abstract void exit();

	public abstract void setOrderInformation(UniversalWorkflowItemId workflowItemId, OrderInfo orderInfo, MatchingTemplateInformation expectedTemplates);

	public abstract void discard(UniversalWorkflowItemId workflowItemId);

	public abstract String finalizeReportText(UniversalWorkflowItemId workflowItemId)
			throws MultiMethodDictationException;

	public abstract File finalizeDictation(UniversalWorkflowItemId workflowItemId)
			throws MultiMethodDictationException;

	public abstract MultiMethodConfirmation confirmClosing(UniversalWorkflowItemId workflowItemId);

	public abstract void setVisible(boolean visible);

	public abstract void setSessionLocked(boolean sessionLocked);

	public abstract void setReportTemplates(List list) throws CommunicationException;

	public abstract void setQuickTexts(List quickTexts) throws CommunicationException;

	public abstract void setPassword(String password) throws CommunicationException;

	public abstract void openAddWord() throws CommunicationException;
}
