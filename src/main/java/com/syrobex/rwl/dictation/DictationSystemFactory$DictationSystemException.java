package com.syrobex.rwl.dictation;

/**
 * Base of the errors a dictation system raises while it is built, set up or driven.
 */
@SuppressWarnings("serial")
public class DictationSystemFactory$DictationSystemException extends Exception
{
   public DictationSystemFactory$DictationSystemException(String message)
   {
      super(message);
   }

   public DictationSystemFactory$DictationSystemException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
