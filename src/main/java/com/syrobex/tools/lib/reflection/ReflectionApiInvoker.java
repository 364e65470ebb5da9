/*
 * Calls static methods of a factory class, found by name at run time, through a table of
 * ReflectionApi entries keyed by method name. The constructor fills the table. invoke resolves the
 * class and method again on every call. isFactoryPresent and validateApi let callers check up
 * front that the class and its listed methods resolve.
 */
package com.syrobex.tools.lib.reflection;

import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugManager;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class ReflectionApiInvoker {

  private Map mApiMap = Maps.newHashMap();
  private final String mFactoryClassName;

  public ReflectionApiInvoker(String factoryClassName, List apiList) {
    mFactoryClassName = factoryClassName;
    for (Object o : apiList) {
      ReflectionApi api = (ReflectionApi) o;
      // Entries that share a method name overwrite earlier ones, so two overloads cannot both be
      // registered. A list element that is not a ReflectionApi fails the cast.
      mApiMap.put(api.getMethodName(), api);
    }
  }

  @SuppressWarnings({"unchecked"})
  public Object invoke(String apiName, Object... args) throws ExecutionException {
    ReflectionApi api = (ReflectionApi) mApiMap.get(apiName);
    // This is thrown before the try block, so an unknown name reaches the caller as
    // IllegalArgumentException, not ExecutionException.
    if (api == null) {
      throw new IllegalArgumentException("Unknown api : " + apiName);
    }

    try {
      Class factoryClass = Class.forName(mFactoryClassName);
      Method method = factoryClass.getDeclaredMethod(api.getMethodName(), api.getParameters());
      // The null receiver means the target must be static. getDeclaredMethod only searches the
      // factory class itself, not its superclasses.
      return method.invoke(null, args);
    } catch (Throwable e) {
      throw new ExecutionException("Failed to invoke <" + apiName + ">:" + e.getMessage(), e);
    }
  }

  @SuppressWarnings({"unchecked"})
  public boolean isFactoryPresent() {
    try {
      Class.forName(mFactoryClassName);
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  @SuppressWarnings({"unchecked"})
  public final boolean validateApi() {
    int failureCount = 0;
    Collection<ReflectionApi> allApis = mApiMap.values();
    for (ReflectionApi api : allApis) {
      try {
        Class factoryClass = Class.forName(mFactoryClassName);
        factoryClass.getDeclaredMethod(api.getMethodName(), api.getParameters());
      } catch (Throwable e) {
        DebugManager.getDefault().printWarning("ReflectionApiInvoker: " + "Unresolved method<" +
            api.getMethodName() + "> " + e.getMessage());
        failureCount++;
      }
    }
    // An empty table returns true; each method that did not resolve has already been logged above.
    return failureCount == 0;
  }
}
