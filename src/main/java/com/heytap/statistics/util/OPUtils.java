/*
 * Checks through reflection whether the device ParamService reports a parameter as supported. It
 * gets the service binder from ServiceManager.getService, turns it into an interface with
 * asInterface, and calls getParamIntSYNC(24), answering true only when the result is 3. Classes
 * and methods come from ReflectionCache, and any missing class, method or service makes the answer
 * false.
 */
package com.heytap.statistics.util;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;

import com.heytap.statistics.reflect.ReflectionCache;

import java.lang.reflect.Method;

/**
 * Description: queries a device parameter from the system ParamService via reflection
 */
public class OPUtils {
    private final static String paramServiceClassName = ConstantsUtil.PARAM_SERVICE_CLASS_NAME;
    
    public static boolean isParamSupported(Context context) {
        // Context.getSystemService(Class) exists only from API 23, so older devices return false
        // before any reflection.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return false;
        }
        boolean isSupported = false;
        try {
            Class<?> serviceManagerClass = ReflectionCache.getInstance().forName("android.os.ServiceManager");
            Object serviceManagerInstance = context.getSystemService(serviceManagerClass);
            Method getParamMethod = ReflectionCache.getInstance().getMethod(serviceManagerClass, "getService",
                    String.class);
            Object object = getParamMethod.invoke(serviceManagerInstance, "ParamService");
            Class<?> iParamServiceClass = ReflectionCache.getInstance().forName(paramServiceClassName);
            Class<?> iParamServiceStubClass = iParamServiceClass;
            // Up to Android P, asInterface is looked up on the nested Stub class; on later
            // versions it is looked up on the interface class named by
            // ConstantsUtil.PARAM_SERVICE_CLASS_NAME.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
                iParamServiceStubClass=ReflectionCache.getInstance().forName("com.oem.os.IParamService$Stub");
            }
            Method asInterfaceMethod =
                    ReflectionCache.getInstance().getMethod(iParamServiceStubClass, "asInterface", IBinder.class);
            Object iParamServiceInstance = asInterfaceMethod.invoke(null, object);
            // The method is found on the runtime class of the returned object, not on the
            // interface class.
            Method paramServiceMethod = ReflectionCache.getInstance().getMethod(iParamServiceInstance.getClass(),
                    "getParamIntSYNC", int.class);
            int result = (int)paramServiceMethod.invoke(iParamServiceInstance, 24);
            if (result == 3) {
                isSupported = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupported;
    }

}
