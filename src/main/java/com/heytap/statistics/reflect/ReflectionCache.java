/*
 * Caches Class lookups by fully qualified name, and Method lookups for classes that were cached
 * that way. forName registers a ClassInfo the first time a name is looked up with caching on.
 * getMethod reuses or fills that ClassInfo's method map. For a class never loaded through the
 * caching forName, getMethod resolves the method again on every call. One shared instance is
 * created lazily through the holder class.
 */
package com.heytap.statistics.reflect;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectionCache {
    private final String tag = "ReflectionCache";
    private HashMap<String, ClassInfo> classInfos = new HashMap<>();

    private ReflectionCache() {
    }

    public static ReflectionCache getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /**
         * Built when SingletonHolder is first initialized, which happens on the first getInstance
         * call; JVM class initialization runs this exactly once.
         */
        private static final ReflectionCache instance = new ReflectionCache();
    }

    private void putClassInfo(String fullClassName, ClassInfo classInfo) {
        classInfos.put(fullClassName, classInfo);
    }

    private ClassInfo getClassInfo(String fullClassName) {
        return classInfos.get(fullClassName);
    }

    public Class<?> forName(String fullClassName) throws ClassNotFoundException {
        return forName(fullClassName, true);
    }

    /**
     * isCache is unboxed, so passing null throws NullPointerException before any lookup.
     */
    public Class<?> forName(String fullClassName, Boolean isCache) throws ClassNotFoundException {
        Class<?> targetClass;
        if (isCache) {
            ClassInfo classInfo = getClassInfo(fullClassName);
            if (classInfo != null) {
                return classInfo.targetClass;
            }
            // A ClassNotFoundException here propagates, and nothing is cached for the name.
            targetClass = Class.forName(fullClassName);
            putClassInfo(fullClassName, new ClassInfo(targetClass, fullClassName));
        } else {
            targetClass = Class.forName(fullClassName);
        }
        return targetClass;
    }

    public Method getMethod(Class<?> targetClass, String methodName, Class... parameterTypes) throws NoSuchMethodException {
        ClassInfo classInfo = getClassInfo(targetClass.getName());
        // The key is the method name followed by each parameter's Class.toString(). For example,
        // getBoolean with (String.class, boolean.class) gives "getBooleanclass
        // java.lang.Stringboolean".
        StringBuilder methodInfo = new StringBuilder(methodName);
        for (Class param : parameterTypes) {
            methodInfo.append(param);
        }
        String methodInfoString = methodInfo.toString();
        if (classInfo != null) {
            Method method = classInfo.getMethod(methodInfoString);
            if (method != null) {
                return method;
            }
            // Class.getMethod finds only public methods. A NoSuchMethodException propagates here
            // before putMethod, so failed lookups are never cached.
            Method targetMethod = targetClass.getMethod(methodName, parameterTypes);
            classInfo.putMethod(methodInfoString, targetMethod);
            return targetMethod;
        }
        // Reached when the class was not registered by the caching forName, for example after
        // forName(name, false).
        return targetClass.getMethod(methodName, parameterTypes);
    }
}
