package com.oplus.splitscreen.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The split-screen divider menu's usage figures: how long each app sat in the upper and
 * the lower window, split where the menu swaps the two apps.
 */
public class SplitScreenUsageTest {

    private static Set<String> entries(String usage) {
        return new HashSet<>(Arrays.asList(usage.split("&&")));
    }

    /** A swap from the menu ends each app's time in one window and starts it in the other. */
    @Test
    public void swapSplitsEachAppsTimeBetweenTheWindows() {
        StackDividerStatisticUtils.SplitScreenUsagesInfo usage = new StackDividerStatisticUtils.SplitScreenUsagesInfo();
        usage.beginUpUsage("com.example.video", 1000);
        usage.beginBottomUsage("com.example.chat", 1000);

        // the menu's swap at 1060, as flushStatistics does it
        usage.accumulateUpUsage(1060);
        usage.accumulateBottomUsage(1060);
        usage.beginUpUsage("com.example.chat", 1060);
        usage.beginBottomUsage("com.example.video", 1060);

        // split screen ends at 1090; a second close adds nothing more
        usage.accumulateUpUsage(1090);
        usage.accumulateBottomUsage(1090);
        usage.accumulateUpUsage(1200);

        assertEquals(new HashSet<>(Arrays.asList("com.example.video##60", "com.example.chat##30")),
                entries(usage.getUpWindowUsage()));
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat##60", "com.example.video##30")),
                entries(usage.getBottomWindowUsage()));
    }

    /** Apps shown for less than a second are left out; nothing shown gives an empty figure. */
    @Test
    public void briefAppsAreLeftOut() {
        StackDividerStatisticUtils.SplitScreenUsagesInfo usage = new StackDividerStatisticUtils.SplitScreenUsagesInfo();
        assertEquals("", usage.getUpWindowUsage());
        usage.beginUpUsage("com.example.flash", 500);
        usage.accumulateUpUsage(500);
        usage.beginUpUsage("com.example.video", 500);
        usage.accumulateUpUsage(503);
        assertEquals("com.example.video##3", usage.getUpWindowUsage());
    }
}
