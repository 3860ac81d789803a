/*
 * Robolectric test that drives AICaptions.recognize end to end with a one-second PCM file of
 * zeros. Its callback records every step and result in thread-safe lists. The test polls until
 * step 6 arrives, running the main looper between sleeps. It then checks the exact step order and
 * that exactly one result came back, with a non-zero type and no captions.
 */
package com.coloros.aicaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.coloros.aicaptions.model.AICaptionsParamBean;
import com.coloros.aicaptions.model.AiCaptionBean;
import com.coloros.aicaptions.model.CaptionsModuleObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * AI captions: the caption panel's "recognise speech" uploads the timeline's audio to the
 * app's server. Its service period is over, so no request goes out: the panel must get a failed
 * result (and the "all finished" step), not wait for ever.
 */
@RunWith(RobolectricTestRunner.class)
public class AICaptionsTest {

    @Test
    public void recognitionWithoutTheServerEndsWithAFailedResult() throws Exception {
        // Written under the app's files directory, so the path handed to the request builder
        // points at a file that exists.
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "speech.pcm");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            // 16000 samples a second times 2 bytes each gives the 32000 bytes.
            out.write(new byte[32_000]); // one second of 16 kHz 16-bit mono
        }
        // Copy-on-write lists let the callback add entries from another thread while the test
        // thread reads them.
        List<Integer> steps = new CopyOnWriteArrayList<>();
        List<CaptionsModuleObject<AiCaptionBean>> results = new CopyOnWriteArrayList<>();
        AICaptions.recognize(config -> { // as EditorCaptionState hands over the extracted audio
            AICaptionsParamBean bean = new AICaptionsParamBean();
            bean.getAudioBeans().add(new AICaptionsParamBean.AudioBean("speech", audio.getAbsolutePath(),
                    audio.length(), 1000L, 0, new HashMap<>()));
            return bean;
        }, new IAiCaptionsCallback<String>() {
            @Override
            public String buildCaptionPairs(CaptionsModuleObject<AiCaptionBean> captionsObject) {
                // The returned string is not checked, so any value does here.
                return "pairs";
            }

            @Override
            public void onStepChanged(int step) {
                steps.add(step);
            }

            @Override
            public void onResult(CaptionsModuleObject<AiCaptionBean> captionsObject, String data) {
                results.add(captionsObject);
            }
        });
        // Waits at most 500 x 20 ms = 10 s and stops as soon as step 6 has arrived.
        for (int i = 0; i < 500 && !steps.contains(6); i++) {
            Thread.sleep(20); // recognition runs on its own worker thread
            // Robolectric's main looper is paused, so work posted to it runs only when it is idled
            // here.
            ShadowLooper.idleMainLooper();
        }
        // The whole list is compared, so any extra, missing or reordered step fails the test.
        assertEquals(List.of(2, 1, 6), steps);
        assertEquals(1, results.size());
        // The result counts as failed when its type is anything but 0.
        assertNotEquals(0, results.get(0).getType());
        assertNull(results.get(0).getCaptions());
    }
}
