/*
 * Builds a CrescendoDictationSystem from the shared factory parameters and the user's preference
 * parameters. The system gets a NoAudioTransferManager and a ManualSynchronizationStrategy whose
 * completed-orders flag is false. The exchange folder and the send, receive and interrupt file
 * names come from preferences. The system is started before it is handed back, so callers receive
 * an already started instance.
 */
package com.syrobex.rwl.integration.crescendo;

import com.syrobex.rwl.dictation.AbstractDictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.transfermanager.NoAudioTransferManager;
import com.syrobex.rwl.dictation.transfermanager.TransferManager;
import com.syrobex.rwl.integration.ManualSynchronizationStrategy;
import com.syrobex.rwl.integration.ThirdPartyDictationSynchronizationStrategy;

public class CrescendoDictationSystemBuilder extends AbstractDictationSystemBuilder {

    public CrescendoDictationSystemBuilder() {
        super(DictationSystemFactoryDictationSystemEnum.CRESCENDO);
    }

    /**
     * A new strategy is created on each build, so systems built separately never share
     * synchronization state.
     */
    private ThirdPartyDictationSynchronizationStrategy getSynchronizationStrategy(DictationSystemFactoryDictationSystemParameters parameters) {
        // False here, in contrast to the Comrad builder, which passes true for the same flag.
        boolean threatCompletedOrdersAsLockedOnes = false;
        ManualSynchronizationStrategy synchronizationStrategy =
                new ManualSynchronizationStrategy(parameters.getThirdPartyDictationMediator(),
                        threatCompletedOrdersAsLockedOnes);
        return synchronizationStrategy;
    }

    /**
     * Public, so that the same no-audio transfer manager can be obtained without building a whole
     * system. A new instance is created on every call.
     */
    public TransferManager createTransferManager(DictationSystemFactoryDictationSystemParameters parameters) {
        return new NoAudioTransferManager(parameters.getService(), parameters.getAuditSender(),
                parameters.getNotifier());
    }

    @Override
    public CrescendoDictationSystem buildDictationSystem(DictationSystemFactoryDictationSystemParameters parameters,
            DictationSystemPreferenceParameters preferenceParameters) throws DictationSystemFactoryDictationSystemInitializationException {
        // The four file settings are taken from preferenceParameters, while every other dependency
        // comes from parameters.
        CrescendoDictationSystem crescendoDictationSystem = new CrescendoDictationSystem(parameters.getService(),
                parameters.getErrorList(), parameters.getTracker(), parameters.getNextOrderCommand(),
                parameters.getAudioGuiPreferencesRoot(), parameters.getDictationSystemPreferences(),
                parameters.getSessionIdTracker(), createTransferManager(parameters),
                parameters.getUserPromptInterface(), getSynchronizationStrategy(parameters),
                preferenceParameters.getCrescendoExchangeFolder(), preferenceParameters.getCrescendoSendFileName(),
                preferenceParameters.getCrescendoReceiveFileName(),
                preferenceParameters.getCrescendoInterruptFileName());
        // startUp runs before the reference is returned, so a failure there stops the build and no
        // half-started system reaches the caller.
        crescendoDictationSystem.startUp();
        return crescendoDictationSystem;
    }

}
