package com.syrobex.rwl.dictation;

/**
 * No builder is known for the requested dictation system.
 */
@SuppressWarnings("serial")
public class DictationSystemFactoryUnsupportedDictationSystemException extends
      DictationSystemFactoryDictationSystemException
{
   public DictationSystemFactoryUnsupportedDictationSystemException(String message)
   {
      super(message);
   }
}
