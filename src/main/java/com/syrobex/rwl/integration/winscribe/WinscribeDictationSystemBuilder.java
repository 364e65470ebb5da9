package com.syrobex.rwl.integration.winscribe;

import com.syrobex.rwl.dictation.AbstractDictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystem;
import com.syrobex.rwl.dictation.DictationSystemFactory$DictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactory$DictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemFactory$DictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.integration.AutomaticSynchronizationStrategy;

/**
 * Builds a WinScribe system for the PACS user and logs it on to WinScribe; WinScribe opens the
 * dictation of each order loaded for reporting.
 */
class WinscribeDictationSystemBuilder extends AbstractDictationSystemBuilder {

  WinscribeDictationSystemBuilder(DictationSystemFactory$DictationSystemEnum dictationSystemEnum) {
    super(dictationSystemEnum);
  }

  @Override
  public DictationSystem buildDictationSystem(DictationSystemFactory$DictationSystemParameters parameters,
      DictationSystemPreferenceParameters preferenceParameters)
      throws DictationSystemFactory$DictationSystemInitializationException {
    WinscribeDictationSystem winscribeDictationSystem = new WinscribeDictationSystem(parameters.getService(),
        parameters.getAuditSender(), parameters.getNotifier(), parameters.getErrorList(), parameters.getTracker(),
        preferenceParameters.getWinscribeServiceUrl(), parameters.getService().getUser().getUsername(),
        preferenceParameters.getWinscribeApplicationPath(), parameters.getNextOrderCommand(),
        parameters.getAudioGuiPreferencesRoot(), parameters.getDictationSystemPreferences(),
        new AutomaticSynchronizationStrategy(true), new WinscribeCommunicator(), parameters.getSessionIdTracker());
    try {
      winscribeDictationSystem.startUp();
    } catch (WinscribeException e) {
      throw new DictationSystemFactory$DictationSystemInitializationException(e.getMessage(), e, e.getMessage());
    }
    return winscribeDictationSystem;
  }
}
