package com.syrobex.rwl.integration.crescendo;

import com.syrobex.rwl.dictation.AbstractDictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystemFactory$DictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactory$DictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemFactory$DictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.transfermanager.NoAudioTransferManager;
import com.syrobex.rwl.dictation.transfermanager.TransferManager;
import com.syrobex.rwl.integration.ManualSynchronizationStrategy;
import com.syrobex.rwl.integration.ThirdPartyDictationSynchronizationStrategy;

/**
 * Builds Crescendo systems whose folder and file names come from preferences, unlike Comrad's
 * fixed path.
 */
public class CrescendoDictationSystemBuilder extends AbstractDictationSystemBuilder {

    public CrescendoDictationSystemBuilder() {
        super(DictationSystemFactory$DictationSystemEnum.CRESCENDO);
    }

    private ThirdPartyDictationSynchronizationStrategy getSynchronizationStrategy(DictationSystemFactory$DictationSystemParameters parameters) {
        // Completed orders are not treated as locked for Crescendo; Comrad passes true.
        boolean threatCompletedOrdersAsLockedOnes = false;
        ManualSynchronizationStrategy synchronizationStrategy =
                new ManualSynchronizationStrategy(parameters.getThirdPartyDictationMediator(),
                        threatCompletedOrdersAsLockedOnes);
        return synchronizationStrategy;
    }

    /**
     * Crescendo never handles audio, so a no-audio manager is used for finalization.
     */
    public TransferManager createTransferManager(DictationSystemFactory$DictationSystemParameters parameters) {
        return new NoAudioTransferManager(parameters.getService(), parameters.getAuditSender(),
                parameters.getNotifier());
    }

    @Override
    public CrescendoDictationSystem buildDictationSystem(DictationSystemFactory$DictationSystemParameters parameters,
            DictationSystemPreferenceParameters preferenceParameters) throws DictationSystemFactory$DictationSystemInitializationException {
        // Both the data and the preference parameters must be populated, since the four exchange
        // settings are read from the preference side.
        CrescendoDictationSystem crescendoDictationSystem = new CrescendoDictationSystem(parameters.getService(),
                parameters.getErrorList(), parameters.getTracker(), parameters.getNextOrderCommand(),
                parameters.getAudioGuiPreferencesRoot(), parameters.getDictationSystemPreferences(),
                parameters.getSessionIdTracker(), createTransferManager(parameters),
                parameters.getUserPromptInterface(), getSynchronizationStrategy(parameters),
                preferenceParameters.getCrescendoExchangeFolder(), preferenceParameters.getCrescendoSendFileName(),
                preferenceParameters.getCrescendoReceiveFileName(),
                preferenceParameters.getCrescendoInterruptFileName());
        // The system is started before it is returned, so callers receive one that is already
        // running; an exception thrown while it starts means no instance is returned.
        crescendoDictationSystem.startUp();
        return crescendoDictationSystem;
    }

}
