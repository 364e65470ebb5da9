/*
 * Decorator that forwards every listener callback unchanged to a wrapped listener, so a subclass
 * can override single callbacks and call super for the rest.
 */
package com.syrobex.tools.lib.concurrent;

public class CompositeCallListenerWrapper implements CompositeCallListener
  {
  /**
   * Not null-checked here; a null listener throws NullPointerException at the first forwarded
   * callback.
   */
  public final CompositeCallListener mWrappedCallListener;

  public CompositeCallListenerWrapper(CompositeCallListener callListener)
    {
    mWrappedCallListener = callListener;
    }

  @Override
  public void handlePartialSuccess(Object result, Object context)
    {
    mWrappedCallListener.handlePartialSuccess(result, context);
    }

  @Override
  public void handlePartialException(Exception e, Object context)
    {
    mWrappedCallListener.handlePartialException(e, context);
    }

  @Override
  public void handleCancel()
    {
    mWrappedCallListener.handleCancel();
    }

  @Override
  public void handleFinally()
    {
    mWrappedCallListener.handleFinally();
    }
  }
