/*
 * Static helpers that reach private methods, fields and constructors by calling
 * setAccessible(true), then invoking or reading them. Method lookups go through findMethod, which
 * walks up the superclass chain; field and constructor lookups only look in the one class given.
 * Every method-invoking helper ends in invokePrivateMethodInternal. The overload without argTypes
 * works out the types from the arguments and then delegates.
 */
package com.syrobex.tools.lib.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtils {
  //it has only static members
  private ReflectionUtils() {}

  @SuppressWarnings({"unchecked"})
  public static Object invokePrivateMethod(Object object, String methodName,
                                           Object... args)
      throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException,
          InvocationTargetException {
    //get argument types
    Class[] argTypes = new Class[args.length];

    // Parameter types come from getClass(), and getDeclaredMethod matches types exactly. So an
    // argument of 5 becomes Integer, and a method declared with int or Number is not found. A null
    // argument has no class, hence the NullPointerException.
    for (int i = 0; i < args.length; i++) {
      if (args[i] != null) {
        argTypes[i] = args[i].getClass();
      } else {
        throw new NullPointerException("Use invokePrivate( Object object, String methodName, " +
            "Class[] argTypes, Object... args ) instead");
      }
    }
    return invokePrivateMethod(object, methodName, argTypes, args);
  }

  /**
   * The search starts at the runtime class of object and takes the nearest declaration going up
   * the hierarchy. A null object throws NullPointerException at getClass().
   */
  @SuppressWarnings({"unchecked"})
  public static Object invokePrivateMethod(Object object, String methodName, Class[] argTypes,
                                           Object... args)
      throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
          InvocationTargetException {
    //get method
    Method method = findMethod(object.getClass(), methodName, argTypes);
    // Makes the method accessible for private methods
    return invokePrivateMethodInternal(method, object, args);
  }

  /**
   * Starting at clazz picks out one declaration in the hierarchy. For example, it can reach a
   * superclass's private method even when a subclass declares the same signature.
   */
  @SuppressWarnings({"unchecked"})
  public static Object invokePrivateMethod(Class clazz, Object object, String methodName,
                                           Class[] argTypes,
                                           Object... args)
      throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
          InvocationTargetException {
    //get method
    Method method = findMethod(clazz, methodName, argTypes);
    // Makes the method accessible for private methods
    return invokePrivateMethodInternal(method, object, args);
  }

  @SuppressWarnings({"unchecked"})
  public static Object invokeStaticPrivateMethod(Class clazz, String methodName, Class[] argTypes,
                                           Object... args)
      throws Exception {
    //get method
    Method method = findMethod(clazz, methodName, argTypes);

    // Method.invoke ignores the null receiver for a static method. If the method found is not
    // static, the call throws NullPointerException.
    return invokePrivateMethodInternal(method, null, args);
  }

  public static Object getPrivateMember(Object object, String memberName)
      throws NoSuchFieldException, IllegalAccessException {
    // get field
    Field field = getPrivateField(object, memberName);
    //get value
    Object value = field.get(object);
    return value;
  }

  public static void setPrivateMember(Object object, String memberName, Object newValue)
      throws SecurityException, NoSuchFieldException, IllegalArgumentException,
      IllegalAccessException {
    Field field = getPrivateField(object, memberName);
    field.set(object, newValue);
  }

  private static Field getPrivateField(Object object, String memberName)
      throws NoSuchFieldException {
    // Only the runtime class is searched, so a field declared in a superclass gives
    // NoSuchFieldException, unlike method lookup.
    Class clazz = object.getClass();
    //get member
    Field field = clazz.getDeclaredField(memberName);
    //modify access level
    field.setAccessible(true);
    return field;
  }

  public static Method findMethod(Class clazz, String methodName, Class[] argTypes)
      throws NoSuchMethodException {
    Class classToSearch = clazz;
    // The loop ends in one of two ways: it returns the first matching declaration, nearest class
    // first, or it throws once getSuperclass returns null above Object. The new exception carries
    // only the method name.
    while (true) {
      try {
        return classToSearch.getDeclaredMethod(methodName, argTypes);
      } catch (NoSuchMethodException e) {
        classToSearch = classToSearch.getSuperclass(); // search on superclass
        if (classToSearch == null) {
          throw new NoSuchMethodException(methodName);
        }
      }
    }
  }

  @SuppressWarnings({"unchecked"})
  public static Object invokePrivateConstructor(Class clazz, Class[] argTypes,
                                                Object... initArgs)
      throws SecurityException, NoSuchMethodException, IllegalArgumentException,
      InstantiationException, IllegalAccessException, InvocationTargetException {
    // getDeclaredConstructor only looks in clazz, and argTypes must match the declared parameter
    // types exactly.
    Constructor c = clazz.getDeclaredConstructor(argTypes); // get private constructor
    //actual call
    return invokePrivateConstructorInternal(c, initArgs);
  }

  @SuppressWarnings({"unchecked"})
  private static Object invokePrivateConstructorInternal(Constructor c, Object... initArgs)
      throws IllegalArgumentException, InstantiationException, IllegalAccessException,
      InvocationTargetException {
    // Without this step, calling a private constructor throws IllegalAccessException.
    c.setAccessible(true); //modify access level
    return c.newInstance(initArgs);
  }

  @SuppressWarnings({"unchecked"})
  private static Object invokePrivateMethodInternal(Method method, Object object, Object... initArgs)
      throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    // Without this step, invoking a private method throws IllegalAccessException.
    method.setAccessible(true);  //modify access level
    // An exception thrown by the target method arrives wrapped in InvocationTargetException.
    return method.invoke(object, initArgs);
  }


}
