/*
 * Builds a dictation system from parameters and preferences, and reports which dictation system
 * kind it builds.
 */
package com.syrobex.rwl.dictation;

public interface DictationSystemBuilder {
    public DictationSystem buildDictationSystem(DictationSystemFactoryDictationSystemParameters dictationSystemParameters, DictationSystemPreferenceParameters dictationSystemPreferenceParameters)
    throws DictationSystemFactoryDictationSystemInitializationException;
    public DictationSystemFactoryDictationSystemEnum getDictationSystemEnum();
}
