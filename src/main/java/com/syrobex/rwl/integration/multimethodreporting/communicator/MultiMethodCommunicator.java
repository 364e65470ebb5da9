/*
 * Contract for driving the external reporting application. init receives an IV communicator and
 * barcode scanners, and reports failure as MultiMethodInitializationException. Per-dictation
 * operations are keyed by UniversalWorkflowItemId: setting the current dictation and its order and
 * template data, confirming closing, discarding, and finalizing the report text or the dictation
 * file. Session-wide calls control visibility, locking, templates, quick texts, password and exit,
 * and report failure as MultiMethodCommunicatorException. checkLaunchPrerequisite returns its
 * result as a status instead of throwing.
 */
package com.syrobex.rwl.integration.multimethodreporting.communicator;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodConfirmation;
import com.syrobex.rwl.integration.multimethodreporting.OrderInfo;
import com.syrobex.rwl.integration.multimethodreporting.exception.MultiMethodInitializationException;
import com.syrobex.rwl.integration.multimethodreporting.external.ExternalAppLaunchExitStatus;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicator;
import com.syrobex.rwl.integration.multimethodreporting.template.MatchingTemplateInformation;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface MultiMethodCommunicator {

    void init(IvCommunicator communicator, List barcodeScanners) throws MultiMethodInitializationException;

    void setCurrentDictation(UniversalWorkflowItemId id) throws MultiMethodCommunicatorException;

    void setOrderInformation(UniversalWorkflowItemId id, OrderInfo orderInfo, MatchingTemplateInformation templateInfo) throws MultiMethodCommunicatorException;

    MultiMethodConfirmation confirmClosing(UniversalWorkflowItemId id) throws MultiMethodCommunicatorException;

    void exit() throws MultiMethodCommunicatorException;

    void discard(UniversalWorkflowItemId id) throws MultiMethodCommunicatorException;

    String finalizeReportText(UniversalWorkflowItemId id) throws MultiMethodCommunicatorException;

    File finalizeDictation(UniversalWorkflowItemId id) throws MultiMethodCommunicatorException;

    ExternalAppLaunchExitStatus checkLaunchPrerequisite();

    void setVisible(boolean visible) throws MultiMethodCommunicatorException;

    void validateUrl() throws IOException;

    void setSessionLocked(boolean locked) throws MultiMethodCommunicatorException;

    void setReportTemplates(List templateNames) throws MultiMethodCommunicatorException;

    void setQuickTexts(List quickTexts) throws MultiMethodCommunicatorException;

    void setPassword(String pacsPassword) throws MultiMethodCommunicatorException;

    void openAddWord() throws MultiMethodCommunicatorException;
}
