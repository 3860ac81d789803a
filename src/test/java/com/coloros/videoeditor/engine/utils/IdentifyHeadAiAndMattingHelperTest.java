/*
 * Registers a listener on the helper's singleton, starts `requestLicences`, and waits up to 30 s
 * on a latch that the listener releases. It then checks the listener ran exactly once. The
 * listener is removed in `finally`, so the singleton does not keep it into later tests even when
 * the wait throws.
 */
package com.coloros.videoeditor.engine.utils;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AI portrait and matting need the head-detection and matting SDKs' licences, asked for at
 * start. With no licence configured (no config server here, so refused), the asking must end and
 * the AI screens waiting on it be told, once.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyHeadAiAndMattingHelperTest {

    @Test
    public void licenceRequestWithoutLicencesEndsAndTellsTheScreens() throws InterruptedException {
        // The counter tells how often the listener ran; the latch frees the wait on the first
        // call.
        AtomicInteger told = new AtomicInteger();
        CountDownLatch answered = new CountDownLatch(1);
        IdentifyHeadAiAndMattingHelper.OnLicenseUpdateListener screen = () -> {
            told.incrementAndGet();
            answered.countDown();
        };
        IdentifyHeadAiAndMattingHelper.getInstance().addListener(screen);
        try {
            IdentifyHeadAiAndMattingHelper.getInstance().requestLicences();
            answered.await(30, TimeUnit.SECONDS); // a refused update query answers on an io thread
        } finally {
            IdentifyHeadAiAndMattingHelper.getInstance().removeListener(screen);
        }
        // The latch's timeout result is not checked, so no answer shows up here as 0 and a
        // repeated answer as 2.
        assertEquals(1, told.get());
    }
}
