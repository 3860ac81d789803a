/*
 * Reflection helpers that call methods, build instances, test types and read or write fields by
 * name. The throwing invoke resolves the method with getDeclaredMethod on the given class only and
 * calls it after setAccessible. The other helpers turn failures into null or false. Field access
 * walks from the target's runtime class up its superclasses, so fields declared in a parent are
 * reachable.
 */
package com.heytap.heymedia.player.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
    private static String TAG = "ReflectUtil";

    public static Object invoke(String invokeClassName, Object target, String methodName, Class<?>[] paramTypes, Object... args) throws Exception {
        Class c = Class.forName(invokeClassName);
        return invoke(c, target, methodName, paramTypes, args);
    }

    public static Object invoke(Class c, Object target, String methodName, Class<?>[] paramTypes, Object... args) throws Exception {
        Method[] methodArr = c.getDeclaredMethods();
        methodArr = c.getMethods();
        // Inherited methods are not found here; for a static method, target may be null.
        Method m = c.getDeclaredMethod(methodName, paramTypes);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    public static Object invokeNoException(String invokeClassName, Object target, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            Class c = Class.forName(invokeClassName);
            return invokeNoException(c, target, methodName, paramTypes, args);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Object invokeNoException(Class invokeClass, Object target, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            return invoke(invokeClass, target, methodName, paramTypes, args);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getConstructor finds public constructors only, and types must match exactly, e.g. int.class
     * rather than Integer.class; any failure gives null.
     */
    public static Object getInstance(String className, Class<?>[] types, Object[] mArgs) {
        Object object = null;
        try {
            Class c = Class.forName(className);
            Constructor constructor = c.getConstructor(types);
            object = constructor.newInstance(mArgs);
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * object must be non-null; getClass on null throws, and that exception is not caught.
     */
    public static boolean checkIsType(String className, Object object) {
        try {
            Class mClass = Class.forName(className);
            if (mClass.isAssignableFrom(object.getClass())) {
                return true;
            }
            return false;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * A field found but null or of the wrong type does not end the search, which continues upward
     * for a same-named field. Example: a null child field mX yields the parent's mX if set. Any
     * other error returns null.
     */
    public static <FieldType> FieldType getField(Object target, Class<FieldType> mType, String fieldName) {
        Field[] fieldArr = mType.getFields();
        fieldArr = mType.getDeclaredFields();
        Class c = target.getClass();
        while (c != null) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object fieldObject = field.get(target);
                if (fieldObject != null && mType.isInstance(fieldObject)) {
                    return (FieldType) fieldObject;
                }
                c = c.getSuperclass();
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            } catch (Throwable th) {
                return null;
            }
        }
        return null;
    }

    /**
     * Writes the first field of that name up the hierarchy; mType is not checked, and a failed set
     * returns false.
     */
    public static <FieldType> boolean setField(Object target, Class<FieldType> mType, String fieldName, Object val) {
        Class c = target.getClass();
        while (c != null) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, val);
                return true;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            } catch (Throwable th) {
                return false;
            }
        }
        return false;
    }
}
