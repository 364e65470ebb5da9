package com.syrobex.rwl.dictation;

/**
 * No builder is known for the requested dictation system.
 */
@SuppressWarnings("serial")
public class DictationSystemFactory$UnsupportedDictationSystemException extends
      DictationSystemFactory$DictationSystemException
{
   public DictationSystemFactory$UnsupportedDictationSystemException(String message)
   {
      super(message);
   }
}
