/*
 * Signals text that parseColor cannot turn into a color, wrapping the cause.
 */
package com.syrobex.lib.guiutilities.color;

public class ColorFormatException extends Exception
{
   public ColorFormatException(String message, Exception exception)
   {
      super(message, exception);
   }
}
