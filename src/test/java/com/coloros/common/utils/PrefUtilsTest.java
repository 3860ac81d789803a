/*
 * Checks the round trip of the draft abnormal-exit preference on a plain Application context:
 * unset it reads false, a save makes it read true, and setting it back to false clears it.
 */
package com.coloros.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The abnormal-exit flag that the home screens read to offer the last draft back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class PrefUtilsTest {

    @Test
    public void draftAbnormalExitIsRememberedUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh Robolectric application has no stored value, so this first read returns the
        // false default.
        assertFalse(PrefUtils.isDraftAbnormalExit(context));
        // saveDraftAbnormalExit reports success as a boolean; the setter used below returns
        // nothing that the test checks.
        assertTrue(PrefUtils.saveDraftAbnormalExit(context, true));
        assertTrue(PrefUtils.isDraftAbnormalExit(context));
        PrefUtils.setDraftAbnormalExit(context, false);
        assertFalse(PrefUtils.isDraftAbnormalExit(context));
    }
}
