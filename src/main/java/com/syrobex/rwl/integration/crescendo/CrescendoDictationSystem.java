/*
 * Connects the worklist to an external dictation program by writing request and interrupt messages
 * into the exchange folder, while FileBasedDictationSystem polls for the result file. mOpenedItems
 * ties the calls together. openDictationHook adds the order after writing its request, and
 * signalMarkAsCompleted and closeHook both remove it, so each entry in the set leads to at most
 * one interrupt. Marking an order complete sends an interrupt with the complete state; closing
 * sends one with the prompt state, but only while the order still has a dictation state.
 */
package com.syrobex.rwl.integration.crescendo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.dictation.NextOrderCommand;
import com.syrobex.rwl.dictation.transfermanager.TransferManager;
import com.syrobex.rwl.integration.ThirdPartyDictationSynchronizationStrategy;
import com.syrobex.rwl.integration.ThirdPartyMessageException;
import com.syrobex.rwl.integration.fileBased.DictationSystemMessage;
import com.syrobex.rwl.integration.fileBased.FileBasedDictationSystem;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.worklist.integration.WorklistErrorList;
import com.syrobex.worklist.workflow.OrderEvent;

import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Crescendo adapter: an open writes a Request to the send file, a dictation completed here or an
 * order closed while open in Crescendo writes an InterruptDictation to the interrupt file, and
 * Crescendo's Result file is read back from the exchange folder.
 */
public class CrescendoDictationSystem extends FileBasedDictationSystem {

    public static final String NAME = "Crescendo";

    private final String mSendFileName;
    private final String mInterruptFileName;
    /**
     * Orders whose request was written and that are not yet completed or closed; as a set, two
     * opens of one order still need only one removal.
     */
    private final Set<UniversalWorkflowItemId> mOpenedItems = new HashSet<UniversalWorkflowItemId>();

    public CrescendoDictationSystem(WorklistDataService service, WorklistErrorList errorList,
            LocalOrderStateTracker tracker, NextOrderCommand nextOrderCommand, PreferenceNodeInterface audioRoot,
            DictationSystemPreferences preferences, SessionIdTracker sessionIdTracker,
            TransferManager transferManager, UserPromptInterface userPromptInterface,
            ThirdPartyDictationSynchronizationStrategy synchronizationStrategy, String exchangeFolder,
            String sendFileName, String receiveFileName, String interruptFileName) {
        super(NAME, service, errorList, tracker, nextOrderCommand, audioRoot, preferences, sessionIdTracker,
                transferManager, userPromptInterface, synchronizationStrategy, exchangeFolder, receiveFileName);
        mSendFileName = sendFileName;
        mInterruptFileName = interruptFileName;
    }

    @Override
    public void openDictationHook(UniversalWorkflowItemId uwii) {
        mLogger.printTrace("Opening order " + uwii);
        // Every open writes a request, even when the order is already in the set.
        writeMessage(mSendFileName, new CrescendoRequestMessageFactory(getWorklistDataService(), uwii), uwii);
        mOpenedItems.add(uwii);
    }

    @Override
    public void signalMarkAsCompleted(UniversalWorkflowItemId itemId) {
        // remove is false for an order never opened here or already completed or closed, so
        // completing twice writes a single interrupt.
        if (mOpenedItems.remove(itemId)) {
            writeMessage(mInterruptFileName, new CrescendoInterruptMessageFactory(CrescendoMessageFactory.COMPLETE_STATE), itemId);
        }
    }

    @Override
    public void closeHook(OrderEvent orderEvent) {
        super.closeHook(orderEvent);
        // The remove in the condition below always runs first, so the order leaves the set even
        // when it has no dictation state and no interrupt is written.
        UniversalWorkflowItemId itemId = orderEvent.getLoadedItemId();
        // Crescendo still holds the dictation: let it ask the user what to do with it.
        if (mOpenedItems.remove(itemId) && getDictationState(itemId) != null) {
            writeMessage(mInterruptFileName, new CrescendoInterruptMessageFactory(CrescendoMessageFactory.PROMPT_STATE), itemId);
        }
    }

    @Override
    protected DictationSystemMessage parseMessage(FileInputStream inputStream) throws ThirdPartyMessageException {
        // The base class reads and deletes the file; only the format is decided here.
        return CrescendoMessageFactory.parseMessage(inputStream);
    }

}
