/*
 * Pairs a FunctionResult with an arbitrary context object; both fields are final and neither is
 * checked for null.
 */
package com.syrobex.tools.lib.concurrent;

public final class FunctionResultBundle
  {
  private final FunctionResult mFunctionResult;
  private final Object mContext;

  public FunctionResultBundle(FunctionResult functionResult, Object context)
    {
    mFunctionResult = functionResult;
    mContext = context;
    }

  public FunctionResult getFunctionResult()
    {
    return mFunctionResult;
    }

  public Object getContext()
    {
    return mContext;
    }

  }
