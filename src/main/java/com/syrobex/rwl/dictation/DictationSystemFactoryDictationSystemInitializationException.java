package com.syrobex.rwl.dictation;

/**
 * A dictation system could not be built or started with the given settings. The optional GUI
 * message is what the user is shown; null leaves the caller to choose one.
 */
@SuppressWarnings("serial")
public class DictationSystemFactoryDictationSystemInitializationException extends
      DictationSystemFactoryDictationSystemException
{
   private final String mGuiErrorMessage;

   public DictationSystemFactoryDictationSystemInitializationException(String message)
   {
      // Made without a cause or a GUI message, so getGuiErrorMessage returns null.
      this(message, null, null);
   }

   public DictationSystemFactoryDictationSystemInitializationException(String message,
         Throwable cause)
   {
      this(message, cause, null);
   }

   public DictationSystemFactoryDictationSystemInitializationException(String message,
         Throwable cause, String guiErrorMessage)
   {
      super(message, cause);
      // May be null; the caller then has to choose the message the user sees.
      mGuiErrorMessage = guiErrorMessage;
   }

   public String getGuiErrorMessage()
   {
      return mGuiErrorMessage;
   }
}
