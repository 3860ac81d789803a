/*
 * Returns a new DefaultFaceProvider on every call; the context argument is not used.
 */
package com.heytap.mediascanner.provider.faceprovider;

import android.content.Context;

import com.heytap.mediascanner.provider.faceprovider.interfaces.IFaceProvider;

public class FaceProviderFactory {
    public static synchronized IFaceProvider createProvider(Context context) {
        return new DefaultFaceProvider();
    }
}
