/*
 * Static helpers around the MMR workflow: a polling wait until a workflow manager reports itself
 * initialized, refreshing order and template data on a dictation, checks on whether a dictation
 * may be refreshed or is the current one, and a factory for a discard callable. The dictation
 * helpers all go through a DictationManager, look dictations up by universal item id, and treat a
 * missing dictation as closed or unknown. refreshSetOrderInfo and isOkToRefreshOrderInfo require
 * the event dispatch thread. The discard callable suspends the current dictation and clears the
 * GUI before aborting and discarding.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.CommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodReportingDictation;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodReportingDictationUtils;
import com.syrobex.rwl.integration.multimethodreporting.template.MatchingTemplateInformation;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplateRepository;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateUtils;

import java.util.Set;

public class MmrWorkflowManagerUtils {

    /**
     * Default wait limit in milliseconds, that is ten seconds.
     */
    private static final int DEFAULT_WAIT_TIMEOUT = 10000;

    /**
     * Blocks the calling thread for up to DEFAULT_WAIT_TIMEOUT and throws CommunicationException
     * if the manager is still not initialized by then.
     */
    public static void waitForInitialization(final MmrWorkflowManager manager) throws CommunicationException {
        waitForInitialization(manager, DEFAULT_WAIT_TIMEOUT);
    }

    /**
     * Waits up to the given number of milliseconds for the manager to be initialized.
     */
    private static void waitForInitialization(final MmrWorkflowManager manager, final int maxMillis) throws CommunicationException {
        // Fast path that returns without logging when the manager is already initialized.
        if (manager.isInitialized()) {
            return;
        }
        DebugUtilities.printTrace("Waiting for MMR workflow manager to be initialized...");
        // The deadline is the start time plus maxMillis. With 100 ms sleeps, a 10000 ms limit
        // allows roughly 100 checks before the timeout exception.
        long t = System.currentTimeMillis();
        while (System.currentTimeMillis() < t + maxMillis) {
            if (manager.isInitialized()) {
                DebugUtilities.printTrace("MMR workflow manager is initialized.");
                return;
            }
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                // Interruption is turned into an unchecked IllegalStateException rather than the
                // declared CommunicationException.
                throw new IllegalStateException("Got interrupted while waiting for the communication interface initialization", e);
            }
        }
        // Reached only when the deadline passes without isInitialized returning true.
        throw new CommunicationException("The communication interface took more then " + maxMillis + " ms to initialize");
    }

    /**
     * Refreshes order information and configures the templates related information to the dictation object
     * represented by the given item id.
     */
    public static void refreshSetOrderInfo(final DictationManager dictationManager, final UniversalWorkflowItemId itemId, final OrderInfo orderInfo,
                                           final MatchingTemplateInformation matchingTemplateInformation, final MultiModalTemplateRepository templateRepository) {
        // EventQueueUtilities enforces that this runs on the event dispatch thread.
        EventQueueUtilities.ensureEventDispatcherThread();
        DebugUtilities.printTrace("setOrderInformation called on the MMR manager for: " + itemId);
        final MultiMethodReportingDictation dictation = dictationManager.getDictation(itemId);
        // A null lookup means the dictation was closed in the meantime, so nothing is updated.
        if (dictation == null) {
            DebugUtilities.printTrace("Could not select the template because dictation was closed: " + itemId);
            return;
        }

        dictation.setOrderInfo(orderInfo);

        // The matching template ids are stored in both branches below, even when draft data
        // decides the selected template.
        dictation.setFilteredTemplateId(matchingTemplateInformation.getMatchingTemplateIds());
        // Draft data takes priority: its template id is looked up in the repository content. If
        // the draft has no template id, the selection is left unchanged. Without draft data, the
        // best matching template is computed instead.
        if (orderInfo.hasDraftData()) {
            final String templateIdentifier = orderInfo.getDraftData().getTemplateIdentifier();
            if (templateIdentifier != null) {
                dictation.setSelectedTemplate(ReportTemplateUtils.getTemplateById(templateIdentifier, templateRepository.getContent()));
            }
        } else {
            setTemplateData(itemId, dictation, templateRepository);
        }
    }

    /**
     * Checks whether or not we should allow an order information refresh.
     * 
     * @return true iff OK to refresh order info.
     */
    public static boolean isOkToRefreshOrderInfo(final DictationManager dictationManager, final UniversalWorkflowItemId itemId) {
        // This check has the same event dispatch thread requirement as refreshSetOrderInfo.
        EventQueueUtilities.ensureEventDispatcherThread();
        final MultiMethodReportingDictation dictation = dictationManager.getDictation(itemId);
        // An unknown dictation has no order info to protect, so a refresh is allowed.
        if (dictation == null) {
            // Dictation not found - OK to refresh order info.
            return true;
        }
        // Only read-only dictations may have their order info replaced. Any other dictation type
        // returns false.
        if (dictation.getOrderInfo().getDictationType() == OrderInfo.DictationType.READ_ONLY) {
            // OK to refresh order info.
            return true;
        }
        return false;
    }

    /**
     * Sets the best matching template to the dictation represented by the given item id.
     */
    private static void setTemplateData(final UniversalWorkflowItemId itemId, final MultiMethodReportingDictation dictation,
                                        final MultiModalTemplateRepository templateRepository) {
        final Set<MultiModalTemplatePreview> allTemplates = templateRepository.getContent();
        // An empty set is only logged; matching still runs on it.
        if (allTemplates.isEmpty()) {
            DebugUtilities
                .printWarning("The template repository has not finished initializing or encountered a problem in its initialization or the list of templates is empty. ");
        }
        final MultiModalTemplatePreview bestMatchingTemplate = MultiMethodReportingDictationUtils.getBestMatchingTemplate(dictation, allTemplates);
        if (bestMatchingTemplate == null) {
            DebugUtilities.printTrace("No matching template found. Not setting any template for dictation "  + itemId);
        } else {
            DebugUtilities.printTrace("Setting " + bestMatchingTemplate + " as the template for dictation " + itemId);
        }
        // This is set unconditionally, so null is passed through when no template matched.
        dictation.setSelectedTemplate(bestMatchingTemplate);
    }

    /**
     * Returns true when both the current dictation and itemId are null, or when both are non-null
     * and the current dictation's universal id equals itemId. For example, no current dictation
     * and a non-null id gives false.
     */
    public static boolean isCurrentDictation(final DictationManager dictationManager, final UniversalWorkflowItemId itemId) {
        final MultiMethodReportingDictation currentDictation = dictationManager.getCurrentDictation();
        if (currentDictation == null && itemId == null) {
            return true;
        }
        
        if (itemId != null && currentDictation != null) {
            return currentDictation.getUniversalItemId().equals(itemId);
        }

        return false;
    }
    
    /**
     * Only builds the callable; nothing is discarded until call runs. Its result is always null.
     */
    public static WorkflowCallable createDiscardCallable(final DictationManager dictationManager, final UniversalWorkflowItemId universalItemId) {
        return new WorkflowCallable() {
            
            @Override
            public MultiMethodReportingDictation call() throws Exception {
                DebugUtilities.printTrace("Discard request for: " + universalItemId + ".");
                
                final MultiMethodReportingDictation dictation = dictationManager.getDictation(universalItemId);
                
                // An id the manager does not know is ignored rather than treated as an error.
                if (dictation == null) {
                    DebugUtilities.printTrace("Discard request for: " + universalItemId + " ignored since it is unknown.");
                    
                    // We do not know about this dictation. Nothing to do.
                    return null;
                }
                
                // The current dictation is suspended and the GUI updated with null before the
                // abort, so abort never runs on a dictation that is still current.
                if (MmrWorkflowManagerUtils.isCurrentDictation(dictationManager, universalItemId)) {
                    DebugUtilities.printTrace("Dictation " + universalItemId + " is the current dictation. Suspending first.");
                    
                    // Suspend the current dictation.
                    dictationManager.suspendCurrentDictation();

                    dictationManager.updateGui(null);
                }
                
                // The finally block removes the dictation from the manager even when abort throws.
                // That exception then propagates out of call.
                try {
                    dictation.abort();
                } finally {
                    dictationManager.discardDication(dictation);
                }
                
                return null;
            }
        };
    }
}
