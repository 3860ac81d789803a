/*
 * Holds a loaded class together with a map of its methods, keyed by a signature string that the
 * caller builds; putMethod replaces any earlier entry stored under the same key.
 */
package com.heytap.statistics.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

class ClassInfo {
    HashMap<String, Method> methods = new HashMap<>();
    HashMap<String, Field> fields = new HashMap<>();
    Class<?> targetClass;

    ClassInfo(Class<?> targetClass, String fullClassName) {
        this.targetClass = targetClass;
    }

    void putMethod(String info, Method method) {
        methods.put(info, method);
    }

    Method getMethod(String info) {
        return methods.get(info);
    }
}
