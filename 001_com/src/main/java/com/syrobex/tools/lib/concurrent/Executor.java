package com.syrobex.tools.lib.concurrent;

@Deprecated
public interface Executor
  {
  void execute(Runnable command);
  }
