package com.teamdev.jxbrowser.chromium.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * reflection utils.
 */
public final class ReflectionUtil {

  /**
   * Invokes method by reflection.
   *
   * @param object     object instance.
   * @param methodName method name to be invoked.
   *
   * @return method result.
   */
  public static <R, T> R invokeMethod(T object, String methodName) {
    try {
      // The lookup walks the superclass chain, so private methods declared in a parent class are
      // found too. Only no-argument methods can match.
      Method method = getMethod(object.getClass(), methodName);
      method.setAccessible(true);
      // The cast is unchecked: a wrong R shows up as a ClassCastException in the caller.
      // Exceptions thrown by the target arrive wrapped, not unwrapped.
      return (R) method.invoke(object);
    } catch (IllegalAccessException exc) {
      throw new RuntimeException(exc);
    } catch (InvocationTargetException exc) {
      throw new RuntimeException(exc);
    } catch (NoSuchMethodException exc) {
      throw new RuntimeException(exc);
    }
  }

  /**
   * Returns method by class and method name. The difference from {@link Class#getMethod} is that
   * this method looks for declared methods of any access in the class and its super classes.
   *
   * @param clazz      class.
   * @param methodName method name to be found.
   *
   * @return method by class and method name.
   *
   * @throws java.lang.NoSuchMethodException if no such method is found.
   */
  public static Method getMethod(Class<?> clazz, String methodName)
    throws NoSuchMethodException {

    // Reached once the walk passes Object, whose superclass is null, so an unmatched name ends the
    // recursion here.
    if (clazz == null) {
      throw new NoSuchMethodException(methodName);
    }

    try {
      return clazz.getDeclaredMethod(methodName);
    } catch (NoSuchMethodException e) {
      return getMethod(clazz.getSuperclass(), methodName);
    }
  }
}
