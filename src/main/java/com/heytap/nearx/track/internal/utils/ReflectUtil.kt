/*
 * Wraps Java reflection so callers can reach private static methods, no-argument constructors and
 * inherited fields by name, turning every failure into a default value, null or false instead of
 * an exception.
 */
package com.heytap.nearx.track.internal.utils

/**
 * Reflection helpers; failures give null instead of throwing.
 */
object ReflectUtil {

    @JvmStatic
    fun invokeStaticMethod(
        className: String,
        methodName: String,
        parameterTypes: Array<Class<*>>,
        args: Array<Any>,
        defaultValue: Any?
    ): Any? {
        // Any failure returns defaultValue: a missing class or method, wrong arguments, or an
        // exception thrown by the method itself.
        return try {
            // getDeclaredMethod looks only at this class, not its superclasses, and parameterTypes
            // must match the declared signature exactly.
            val method = Class.forName(className).getDeclaredMethod(methodName, *parameterTypes)
            method.isAccessible = true
            method.invoke(null, *args)
        } catch (e: Exception) {
            defaultValue
        }
    }

    /**
     * A new instance from the class's no-argument constructor, or null.
     */
    @JvmStatic
    fun <T> newInstance(clazz: Class<T>): T? {
        return try {
            val constructor = clazz.getDeclaredConstructor()
            constructor.isAccessible = true
            constructor.newInstance()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sets the field [fieldName] declared on [clazz] or a superclass; false when there is none.
     */
    @JvmStatic
    fun setFieldValue(clazz: Class<*>, fieldName: String, target: Any?, value: Any?): Boolean {
        var currentClass: Class<*>? = clazz
        // Walks up the hierarchy: NoSuchFieldException moves on to the superclass, while any other
        // failure, such as a value of the wrong type or a null target for an instance field, stops
        // with false.
        while (currentClass != null) {
            try {
                val field = currentClass.getDeclaredField(fieldName)
                field.isAccessible = true
                field.set(target, value)
                return true
            } catch (e: NoSuchFieldException) {
                currentClass = currentClass.superclass
            } catch (e: Exception) {
                return false
            }
        }
        return false
    }
}
