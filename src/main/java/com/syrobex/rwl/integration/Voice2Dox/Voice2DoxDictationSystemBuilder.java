/*
 * Creates a Voice2DoxDictationSystem from the framework's parameter objects and starts it straight
 * away. The caller therefore receives either a running system or an initialization exception. The
 * logger and dispatcher given to the constructor are reused for every system this builder creates.
 */
package com.syrobex.rwl.integration.Voice2Dox;

import com.syrobex.rwl.dictation.AbstractDictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.integration.MessageDispatcher;
import com.syrobex.rwl.integration.ThirdPartyLogger;

public class Voice2DoxDictationSystemBuilder extends AbstractDictationSystemBuilder {
    private final ThirdPartyLogger mLogger;
    private final MessageDispatcher mMessageDispatcher;

    public Voice2DoxDictationSystemBuilder(ThirdPartyLogger logger, MessageDispatcher messageDispatcher) {
        super(DictationSystemFactoryDictationSystemEnum.VOICE2DOX);
        mLogger = logger;
        mMessageDispatcher = messageDispatcher;
    }

    @Override
    public Voice2DoxDictationSystem buildDictationSystem(DictationSystemFactoryDictationSystemParameters parameters,
            DictationSystemPreferenceParameters preferenceParameters) throws DictationSystemFactoryDictationSystemInitializationException {
        Voice2DoxDictationSystem system = new Voice2DoxDictationSystem(parameters.getService(),
                parameters.getAuditSender(), parameters.getNotifier(), parameters.getErrorList(),
                parameters.getTracker(), parameters.getNextOrderCommand(), parameters.getAudioGuiPreferencesRoot(),
                parameters.getDictationSystemPreferences(), parameters.getSessionIdTracker(),
                preferenceParameters.getVoice2VoxExchangeFolder(), preferenceParameters.getVoice2DoxHostPort(),
                mLogger, mMessageDispatcher);

        system.startUp();
        return system;
    }
}
