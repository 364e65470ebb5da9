package com.syrobex.rwl.dictation;

/**
 * Holds the dictation system kind fixed at construction so subclasses only supply the build logic.
 */
public abstract class AbstractDictationSystemBuilder implements DictationSystemBuilder
{
    private final DictationSystemFactory$DictationSystemEnum mDictationSystemEnum;

    public AbstractDictationSystemBuilder(DictationSystemFactory$DictationSystemEnum dictationSystemEnum)
    {
        mDictationSystemEnum = dictationSystemEnum;
    }

    @Override
    public DictationSystemFactory$DictationSystemEnum getDictationSystemEnum()
    {
        return mDictationSystemEnum;
    }

}
