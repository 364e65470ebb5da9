package com.syrobex.rwl.dictation;

/**
 * A dictation system could not be built or started with the given settings. The optional GUI
 * message is what the user is shown; null leaves the caller to choose one.
 */
@SuppressWarnings("serial")
public class DictationSystemFactory$DictationSystemInitializationException extends
      DictationSystemFactory$DictationSystemException
{
   private final String mGuiErrorMessage;

   public DictationSystemFactory$DictationSystemInitializationException(String message)
   {
      this(message, null, null);
   }

   public DictationSystemFactory$DictationSystemInitializationException(String message,
         Throwable cause)
   {
      this(message, cause, null);
   }

   public DictationSystemFactory$DictationSystemInitializationException(String message,
         Throwable cause, String guiErrorMessage)
   {
      super(message, cause);
      mGuiErrorMessage = guiErrorMessage;
   }

   public String getGuiErrorMessage()
   {
      return mGuiErrorMessage;
   }
}
