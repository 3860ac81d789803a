/*
 * Before the application exists, this Robolectric setup hook runs one native bitmap operation on
 * the test's main thread. Because of that, any later bitmap work on worker threads finds the
 * native graphics runtime already initialized.
 */
package com.coloros.videoeditor;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric applies this to every test (META-INF/services): in a test with native graphics (StartRunner, a
 * screen's PNG) it uses them once on the main thread before the app is created. The native graphics fill their
 * table of java.nio classes on first use, and two worker threads (Glide's) doing that at once abort the JVM
 * ("JniConstants: Class not found: java/nio/FloatBuffer").
 */
public class NativeGraphicsOnMainThread implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // Only tests in native graphics mode load the native runtime here; legacy-mode tests skip
        // this block entirely.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            DefaultNativeRuntimeLoader.injectAndLoad(); // as Robolectric does next
            // A 1×1 ARGB_8888 bitmap holds exactly 4 bytes, so the 4-byte buffer takes the whole
            // copy. Copying into a java.nio buffer is what makes the native side look up its
            // buffer classes on this thread.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        }
    }
}
