/*
 * No-op listener; subclass it and override only the callbacks needed, since every method here
 * ignores its arguments.
 */
package com.syrobex.tools.lib.concurrent;

/**
 * Empty implementation of CompositeCallListener.
 */
@SuppressWarnings("unused")
public class CompositeCallAdapter implements CompositeCallListener
  {
  public void handlePartialSuccess(Object result, Object context)
    {    
    }

  public void handlePartialException(Exception e, Object context)
    {    
    }

  public void handleCancel()
    {    
    }

  public void handleFinally()
    {    
    }
  }
