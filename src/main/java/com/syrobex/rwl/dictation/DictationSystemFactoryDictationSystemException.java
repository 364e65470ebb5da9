package com.syrobex.rwl.dictation;

/**
 * Base of the errors a dictation system raises while it is built, set up or driven.
 */
@SuppressWarnings("serial")
public class DictationSystemFactoryDictationSystemException extends Exception
{
   public DictationSystemFactoryDictationSystemException(String message)
   {
      super(message);
   }

   /**
    * The cause is kept, so its stack trace is reported along with this one.
    */
   public DictationSystemFactoryDictationSystemException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
