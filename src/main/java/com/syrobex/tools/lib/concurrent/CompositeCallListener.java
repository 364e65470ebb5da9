package com.syrobex.tools.lib.concurrent;

public interface CompositeCallListener
  {
  /**
   * Shared no-op listener for callers that want no notifications.
   */
  CompositeCallListener NULL_LISTENER = new CompositeCallAdapter();

  void handlePartialSuccess(Object result, Object context);

  void handlePartialException(Exception e, Object context);

  void handleCancel();
  
  /**
   * Will be called after the composite get either success, failure or canceled, whatever occurs last
   */
  void handleFinally();
  }
