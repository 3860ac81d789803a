// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// Calls a method by reflection: Reflector.on(cls).method(name, types...).call(args...).
package com.heytap.msp.sdk.common.utils;

import java.lang.reflect.Method;

public class Reflector {
    private final Class<?> type;
    private Method method;

    private Reflector(Class<?> type) {
        this.type = type;
    }

    public static Reflector on(Class<?> type) {
        return new Reflector(type);
    }

    public Reflector method(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method found;
        try {
            found = type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            found = type.getDeclaredMethod(name, parameterTypes);
        }
        found.setAccessible(true);
        method = found;
        return this;
    }

    /** Calls the static method with the arguments. */
    @SuppressWarnings("unchecked")
    public <R> R call(Object... args) throws Exception {
        return (R) method.invoke(null, args);
    }

    /** Calls the method on the receiver with the arguments. */
    @SuppressWarnings("unchecked")
    public <R> R callByCaller(Object caller, Object... args) throws Exception {
        return (R) method.invoke(caller, args);
    }
}
