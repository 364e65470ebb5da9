/*
 * Integrates a dictation system that is driven through a single exchange file. Opening an order
 * writes that order's raw accession number to AccessionNumber.ims in a fixed folder. The write
 * goes through ThirdPartyIntegrationUtilities, using the default open-message listener. Instances
 * are created only by the builder held in COMRAD_BUILDER. The builder pairs each system with a
 * ManualSynchronizationStrategy whose completed-orders flag is true. Finalization uses a
 * DictationFinalizer around a NoAudioTransferManager.
 */
package com.syrobex.rwl.integration.comrad;

import Notification.Notifier;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictation.AbstractDictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationFinalizer;
import com.syrobex.rwl.dictation.DictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.dictation.NextOrderCommand;
import com.syrobex.rwl.dictation.transfermanager.NoAudioTransferManager;
import com.syrobex.rwl.integration.DictationMessageFactory;
import com.syrobex.rwl.integration.ManualSynchronizationStrategy;
import com.syrobex.rwl.integration.ThirdPartyDictationSynchronizationStrategy;
import com.syrobex.rwl.integration.ThirdPartyDictationSystem;
import com.syrobex.rwl.integration.ThirdPartyIntegrationUtilities;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklist.integration.WorklistErrorList;

import java.io.File;

/**
 * Comrad adapter for {@code ThirdPartyDictationSystem}. Opens an order by writing its accession number to an
 * exchange file.
 */
public class ComradDictationSystem extends ThirdPartyDictationSystem {

    public static final String COMRAD_NAME = "Comrad";
    /**
     * Built once during class initialization by createBuilder. This is the only way outside code
     * obtains an instance, because the constructor is private.
     */
    public static final DictationSystemBuilder COMRAD_BUILDER = createBuilder();

    private static final String EXCHANGE_FILE_NAME = "AccessionNumber.ims";
    /**
     * A fixed Windows drive root, so the exchange file path is always I:\AccessionNumber.ims
     * regardless of preferences.
     */
    private static final String EXCHANGE_FOLDER = "I:\\";

    private final File mExchangeDirectoryFullPath = new File(EXCHANGE_FOLDER);

    /**
     * The audit sender and notifier are not stored. They are used only to build the
     * NoAudioTransferManager inside the finalizer handed to the superclass.
     */
    private ComradDictationSystem(WorklistDataService worklistDataService, WorklistAuditSender worklistAuditSender,
            Notifier notifier, WorklistErrorList errorList, LocalOrderStateTracker workflowTracker,
            NextOrderCommand nextOrderCommand, PreferenceNodeInterface audioRoot, DictationSystemPreferences preferences,
            ThirdPartyDictationSynchronizationStrategy synchronizationStrategy,
            SessionIdTracker threadLevelIdentityTracker) {
        super(COMRAD_NAME, worklistDataService, errorList, workflowTracker, nextOrderCommand, audioRoot, preferences,
                new DictationFinalizer(new NoAudioTransferManager(worklistDataService, worklistAuditSender, notifier)),
                synchronizationStrategy, threadLevelIdentityTracker);
    }

    @Override
    public void openDictationHook(UniversalWorkflowItemId uwii) {
        // Only a trace is logged before writing. The outcome of the write is reported through the
        // listener created below.
        DebugManager.getDefault().printTrace("Opening order " + uwii + " with " + getName());
        writeMessage(mExchangeDirectoryFullPath, createOpenMessageFactory(uwii),
                ThirdPartyIntegrationUtilities.createDefaultOpenMessageListener(uwii, getName()));
    }

    /**
     * Static so that callers can write the same exchange-file message to another directory. The
     * file name is always EXCHANGE_FILE_NAME joined to the given directory.
     */
    public static void writeMessage(File exchangeDirectoryFullPath, DictationMessageFactory dictationMessageFactory,
            CallListener callListener) {
        File messageFile = new File(exchangeDirectoryFullPath, EXCHANGE_FILE_NAME);
        ThirdPartyIntegrationUtilities.writeMessage(messageFile, dictationMessageFactory, callListener);
    }

    /**
     * The message is the accession number alone, with no XML, delimiter or newline. For example,
     * accession A123 becomes the four bytes of "A123", encoded with the platform default charset.
     * The number is read when createMessage runs, not when the factory is created.
     */
    public static DictationMessageFactory createOpenMessageFactory(final UniversalWorkflowItemId uwii) {
        return new DictationMessageFactory() {

            @Override
            public byte[] createMessage() {
                return uwii.getAccessionNumber().getBytes();
            }

        };
    }

    /**
     * Unlike CrescendoDictationSystemBuilder, this builder makes no start-up call on the system
     * before returning it.
     */
    private static DictationSystemBuilder createBuilder() {
        return new AbstractDictationSystemBuilder(DictationSystemFactoryDictationSystemEnum.COMRAD) {

            @Override
            public ComradDictationSystem buildDictationSystem(DictationSystemFactoryDictationSystemParameters parameters,
                    DictationSystemPreferenceParameters preferenceParameters)
                            throws DictationSystemFactoryDictationSystemInitializationException {
                // Passed as the second ManualSynchronizationStrategy argument. Here it is true,
                // whereas the Crescendo builder passes false.
                boolean threatCompletedOrdersAsLockedOnes = true;
                ThirdPartyDictationSynchronizationStrategy synchronizationStrategy =
                        new ManualSynchronizationStrategy(parameters.getThirdPartyDictationMediator(),
                                threatCompletedOrdersAsLockedOnes);
                return new ComradDictationSystem(parameters.getService(), parameters.getAuditSender(),
                        parameters.getNotifier(), parameters.getErrorList(), parameters.getTracker(),
                        parameters.getNextOrderCommand(), parameters.getAudioGuiPreferencesRoot(),
                        parameters.getDictationSystemPreferences(), synchronizationStrategy,
                        parameters.getSessionIdTracker());
            }

        };
    }

}
