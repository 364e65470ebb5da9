/*
 * Abstract base for dictation system builders that stores the enum given at construction and
 * returns it unchanged from getDictationSystemEnum.
 */
package com.syrobex.rwl.dictation;

public abstract class AbstractDictationSystemBuilder implements DictationSystemBuilder
{
    private final DictationSystemFactoryDictationSystemEnum mDictationSystemEnum;

    public AbstractDictationSystemBuilder(DictationSystemFactoryDictationSystemEnum dictationSystemEnum)
    {
        mDictationSystemEnum = dictationSystemEnum;
    }

    @Override
    public DictationSystemFactoryDictationSystemEnum getDictationSystemEnum()
    {
        return mDictationSystemEnum;
    }

}
