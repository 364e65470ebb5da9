/*
 * Unchecked cancellation signal; handlers catching IllegalStateException also catch it.
 */
package com.syrobex.tools.lib.concurrent;

@SuppressWarnings("serial")
public class CancellationException  extends IllegalStateException
  {
  public CancellationException()
    {
    }
  
  public CancellationException(String message)
    {
    super(message);
    }
  }
