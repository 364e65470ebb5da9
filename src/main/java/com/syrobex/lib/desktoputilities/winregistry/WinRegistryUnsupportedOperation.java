/*
 * Checked exception the registry code raises when a native method was not resolved, a reflective
 * call fails, or the platform is not Windows; callers must handle or declare it.
 */
package com.syrobex.lib.desktoputilities.winregistry;

/**
 * WinRegistryUnsupportedOperation specific exception class for Windows Registry issues.
 */
public class WinRegistryUnsupportedOperation extends Exception
{
  public WinRegistryUnsupportedOperation()
  {
    super();
  }

  public WinRegistryUnsupportedOperation(final String message)
  {
    super(message);
  }

  /**
   * Throwable takes the message from the cause's toString, so wrapped reflection errors keep their
   * description.
   */
  public WinRegistryUnsupportedOperation(final Throwable cause)
  {
    super(cause);
  }

  public WinRegistryUnsupportedOperation(final String message, final Throwable cause)
  {
    super(message, cause);
  }
}
