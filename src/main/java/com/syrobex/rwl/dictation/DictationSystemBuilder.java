package com.syrobex.rwl.dictation;

/**
 * Builds one kind of DictationSystem, and reports which kind through getDictationSystemEnum.
 */
public interface DictationSystemBuilder {
    public DictationSystem buildDictationSystem(DictationSystemFactory$DictationSystemParameters dictationSystemParameters, DictationSystemPreferenceParameters dictationSystemPreferenceParameters)
    throws DictationSystemFactory$DictationSystemInitializationException;
    public DictationSystemFactory$DictationSystemEnum getDictationSystemEnum();
}
