/*
 * Builds a Comdic dictation system by combining shared services from the system parameters with
 * the four Comdic file settings from the preference parameters. buildDictationSystem creates a new
 * transfer manager and synchronization strategy through the two helpers and passes them to the
 * constructor with the other arguments. It then starts the system before returning it.
 */
package com.syrobex.rwl.integration.comdic;

import com.syrobex.rwl.dictation.AbstractDictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.transfermanager.NoAudioTransferManager;
import com.syrobex.rwl.dictation.transfermanager.TransferManager;
import com.syrobex.rwl.integration.ManualSynchronizationStrategy;
import com.syrobex.rwl.integration.ThirdPartyDictationSynchronizationStrategy;

/**
 * Builds the Comdic dictation system, which uses file exchange, no audio transfer and manual
 * synchronization.
 */
public class ComdicDictationSystemBuilder extends AbstractDictationSystemBuilder {

    /**
     * Passes COMDIC to the base constructor as the system type this builder produces.
     */
    public ComdicDictationSystemBuilder() {
        super(DictationSystemFactoryDictationSystemEnum.COMDIC);
    }

    /**
     * Each call returns a new manager built from the service, audit sender and notifier in the
     * parameters. buildDictationSystem calls it once per build, so each system gets its own
     * manager.
     */
    public TransferManager createTransferManager(DictationSystemFactoryDictationSystemParameters parameters) {
        return new NoAudioTransferManager(
                parameters.getService(),
                parameters.getAuditSender(),
                parameters.getNotifier());
    }

    /**
     * Uses manual synchronization, passing false as the strategy's flag.
     */
    private ThirdPartyDictationSynchronizationStrategy getSynchronizationStrategy(DictationSystemFactoryDictationSystemParameters parameters) {
        // A new strategy is made on each call around the mediator taken from the parameters, so
        // systems never share one.
        return new ManualSynchronizationStrategy(parameters.getThirdPartyDictationMediator(), false);
    }

    /**
     * This method keeps no reference to what it builds, so calling it twice yields two separate,
     * started systems.
     */
    @Override
    public ComdicDictationSystem buildDictationSystem(DictationSystemFactoryDictationSystemParameters parameters,
                                                      DictationSystemPreferenceParameters preferenceParameters) throws DictationSystemFactoryDictationSystemInitializationException {
        // The four Comdic file settings come from the preference parameters, not the system
        // parameters.
        ComdicDictationSystem comdicDictationSystem = new ComdicDictationSystem(
                parameters.getService(),
                parameters.getErrorList(),
                parameters.getTracker(),
                parameters.getNextOrderCommand(),
                parameters.getAudioGuiPreferencesRoot(),
                parameters.getDictationSystemPreferences(),
                parameters.getSessionIdTracker(),
                createTransferManager(parameters),
                parameters.getUserPromptInterface(),
                getSynchronizationStrategy(parameters),
                preferenceParameters.getComdicExchangeFolder(),
                preferenceParameters.getComdicSendFileName(),
                preferenceParameters.getComdicReceiveFileName(),
                preferenceParameters.getComdicContextChangeFileName());
        // Started before it is returned, so callers receive a running system.
        comdicDictationSystem.startUp();
        return comdicDictationSystem;
    }
}
