/*
 * Fixes TextUtil.compareVersion's contract. Parts split on '.', '_' or '-' are compared as
 * integers from left to right, giving 1, -1 or 0, and any case the method cannot decide gives 0.
 */
package com.coloros.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A downloaded AI-effect resource is usable only when its version is at least the remote
 * config's minimum (BaseConfigRepository.querySdkResourceList), as this comparison says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class TextUtilVersionTest {

    @Test
    public void versionsCompareByNumberPartByPart() {
        assertEquals(1, TextUtil.compareVersion("1.2.10", "1.2.9")); // numbers, not text
        assertEquals(-1, TextUtil.compareVersion("1.9", "1.10"));
        assertEquals(-1, TextUtil.compareVersion("2_0-1", "2.0.3")); // '.', '_' and '-' all separate
        // The first part decides: 10 beats 9, so the extra and larger later parts of "9.99.99" are
        // never weighed.
        assertEquals(1, TextUtil.compareVersion("10.0", "9.99.99"));
        assertEquals(0, TextUtil.compareVersion("3.1", "3.1"));
        // what cannot be compared counts as equal: a missing version, a non-numeric part, a longer tail
        assertEquals(0, TextUtil.compareVersion("", "1.0"));
        assertEquals(0, TextUtil.compareVersion(null, "1.0"));
        // Because 0 reads as equal, a check of the form compareVersion(have, min) >= 0 accepts a
        // missing or non-numeric version as well.
        assertEquals(0, TextUtil.compareVersion("1.beta", "1.2"));
        // Here the result is 0, not -1: the extra trailing part of the longer version is not
        // counted against the shorter one.
        assertEquals(0, TextUtil.compareVersion("1.2", "1.2.3"));
    }
}
