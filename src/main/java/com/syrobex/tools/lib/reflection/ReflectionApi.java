package com.syrobex.tools.lib.reflection;

/**
 * Holds only a method name and parameter types; the invoker resolves them against its factory
 * class at call time.
 */
public class ReflectionApi {
  private String mMethodName;
  private Class[] mParameterClasses;

  /**
   * Class to define a method to be invoked reflectively.
   * @param methodName the method name.
   * @param parameters The method parameters defined as classes.
   */
  public ReflectionApi(String methodName, Class... parameters) {
    mMethodName = methodName;
    // The array is stored and later returned as passed, so a caller's later changes show through.
    // No parameters means a no-arg method.
    mParameterClasses = parameters;
  }

  /**
   * @return The method parameters defined as classes.
   */
  public Class[] getParameters() {
    return mParameterClasses;
  }

  /**
   * @return the method name.
   */
  public String getMethodName() {
    return mMethodName;
  }
}
