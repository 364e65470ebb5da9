/*
 * Connects the worklist to an external dictation program through files, building on
 * FileBasedDictationSystem's polling of the receive file. mOpenedItems remembers the orders opened
 * since their last close. openDictationHook chooses the message kind by whether adding the order
 * to that set was new. closeHook removes the order, so its next open counts as a first open again.
 * Result files are parsed by ComdicMessageParser and then handled by the base class.
 */
package com.syrobex.rwl.integration.comdic;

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
 * Comdic adapter: the first open of an order writes a NewReport to the send file, opening it again
 * while it is still open writes a ContextChange to the context change file, and Comdic's
 * FinishedReport file is read back from the exchange folder.
 */
public class ComdicDictationSystem extends FileBasedDictationSystem {

    public static final String NAME = "Comdic";

    private final ComdicDataProvider mDataProvider;
    private final String mSendFileName;
    private final String mContextChangeFileName;
    /**
     * Orders opened and not yet closed; membership relies on UniversalWorkflowItemId equality and
     * hash code.
     */
    private final Set<UniversalWorkflowItemId> mOpenedItems = new HashSet<UniversalWorkflowItemId>();

    public ComdicDictationSystem(WorklistDataService service, WorklistErrorList errorList,
            LocalOrderStateTracker tracker, NextOrderCommand nextOrderCommand, PreferenceNodeInterface audioRoot,
            DictationSystemPreferences preferences, SessionIdTracker sessionIdTracker,
            TransferManager transferManager, UserPromptInterface userPromptInterface,
            ThirdPartyDictationSynchronizationStrategy synchronizationStrategy, String exchangeFolder,
            String sendFileName, String receiveFileName, String contextChangeFileName) {
        super(NAME, service, errorList, tracker, nextOrderCommand, audioRoot, preferences, sessionIdTracker,
                transferManager, userPromptInterface, synchronizationStrategy, exchangeFolder, receiveFileName);
        // One data provider built from the service is shared by every message factory this class
        // creates.
        mDataProvider = new ComdicDataProvider(service);
        mSendFileName = sendFileName;
        mContextChangeFileName = contextChangeFileName;
    }

    @Override
    public void openDictationHook(UniversalWorkflowItemId uwii) {
        mLogger.printTrace("Opening order " + uwii);
        // Set.add is true only when the id was absent: the first open of order A writes a new
        // report, and a second open of A before it is closed writes a context change instead.
        if (mOpenedItems.add(uwii)) {
            writeMessage(mSendFileName, new ComdicNewReportMessageFactory(mDataProvider, uwii), uwii);
        } else {
            writeMessage(mContextChangeFileName, new ComdicContextChangeMessageFactory(mDataProvider, uwii), uwii);
        }
    }

    @Override
    public void closeHook(OrderEvent orderEvent) {
        // The base close runs first; removing the id afterwards makes the next open of the same
        // order write a new report again.
        super.closeHook(orderEvent);
        mOpenedItems.remove(orderEvent.getLoadedItemId());
    }

    @Override
    protected DictationSystemMessage parseMessage(FileInputStream inputStream) throws ThirdPartyMessageException {
        // The base class owns reading and deleting the file; only the format is decided here.
        return ComdicMessageParser.parse(inputStream);
    }

}
