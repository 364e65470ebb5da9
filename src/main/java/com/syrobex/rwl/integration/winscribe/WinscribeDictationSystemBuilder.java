/*
 * Builds a WinscribeDictationSystem from the factory and preference parameters, using the data
 * service user's username, and starts it before returning it. A WinscribeException thrown during
 * start-up becomes the factory's initialization exception, with the original message reused for
 * both text arguments.
 */
package com.syrobex.rwl.integration.winscribe;

import com.syrobex.rwl.dictation.AbstractDictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystem;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.integration.AutomaticSynchronizationStrategy;

/**
 * Builds a WinScribe system for the PACS user and logs it on to WinScribe; WinScribe opens the
 * dictation of each order loaded for reporting.
 */
class WinscribeDictationSystemBuilder extends AbstractDictationSystemBuilder {

  WinscribeDictationSystemBuilder(DictationSystemFactoryDictationSystemEnum dictationSystemEnum) {
    super(dictationSystemEnum);
  }

  @Override
  public DictationSystem buildDictationSystem(DictationSystemFactoryDictationSystemParameters parameters,
      DictationSystemPreferenceParameters preferenceParameters)
      throws DictationSystemFactoryDictationSystemInitializationException {
    // The service URL and application path come from the preference parameters, and the username
    // comes from the data service's current user. Each build creates its own WinscribeCommunicator
    // and an AutomaticSynchronizationStrategy constructed with true.
    WinscribeDictationSystem winscribeDictationSystem = new WinscribeDictationSystem(parameters.getService(),
        parameters.getAuditSender(), parameters.getNotifier(), parameters.getErrorList(), parameters.getTracker(),
        preferenceParameters.getWinscribeServiceUrl(), parameters.getService().getUser().getUsername(),
        preferenceParameters.getWinscribeApplicationPath(), parameters.getNextOrderCommand(),
        parameters.getAudioGuiPreferencesRoot(), parameters.getDictationSystemPreferences(),
        new AutomaticSynchronizationStrategy(true), new WinscribeCommunicator(), parameters.getSessionIdTracker());
    try {
      // The system must start before it is handed out. Only WinscribeException is translated, so
      // any other exception thrown here propagates unchanged.
      winscribeDictationSystem.startUp();
    } catch (WinscribeException e) {
      throw new DictationSystemFactoryDictationSystemInitializationException(e.getMessage(), e, e.getMessage());
    }
    return winscribeDictationSystem;
  }
}
