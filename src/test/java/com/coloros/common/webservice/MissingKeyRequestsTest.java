/*
 * Calls four request paths that need the native keys and checks how each one reports their
 * absence. The music category request uses its listener's error callback. The cloud-effect Single
 * and the deeplink Flowable deliver UnsatisfiedLinkError as an error event. The response converter
 * throws an IOException that wraps that error. No test expects the error to escape as a throw from
 * the call itself.
 */
package com.coloros.common.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.coloros.common.pojo.deeplink.DeeplinkCallBackInfo;
import com.coloros.common.repository.CommonRepository;
import com.coloros.videoeditor.resource.listener.OnCategoryLoadingListener;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectDealRequest;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectNetManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.observers.TestObserver;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * This host has no native key library, so every request that needs the keys must report failure
 * through its own error path instead of throwing UnsatisfiedLinkError.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingKeyRequestsTest {

    @Test
    public void musicCategoriesReportLoadingError() {
        // Starts at 0, so a value of -1 can only come from onLoadingError having run.
        final AtomicInteger errorCode = new AtomicInteger(0);
        MusicManager.getInstance().requestCategory(new OnCategoryLoadingListener<Object>() {
            @Override
            public void onLoadingFinish(int result, List<Object> entities) {
                fail("no categories can load without keys");
            }

            @Override
            public void onLoadingError(int result) {
                errorCode.set(result);
            }
        });
        // The error callback may be posted to the main thread; draining the looper delivers it
        // before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(-1, errorCode.get());
    }

    @Test
    public void cloudEffectDealFailsThroughTheSingle() {
        TestObserver<?> observer = CloudEffectNetManager.getInstance()
                .request3DCartoonDeal(new CloudEffectDealRequest()).test();
        // The Single may finish on another thread, so the observer waits up to five seconds for a
        // terminal event before asserting.
        observer.awaitDone(5, TimeUnit.SECONDS);
        observer.assertError(UnsatisfiedLinkError.class);
    }

    @Test
    public void encryptedRequestBodyFailsThroughTheFlowable() {
        // No wait here: the error must already have reached the TestObserver when test() returns,
        // so the Flowable fails during subscription on the calling thread.
        CommonRepository.getInstance().reportDeeplink(new DeeplinkCallBackInfo()).test()
                .assertError(UnsatisfiedLinkError.class);
    }

    @Test
    public void encryptedResponseFailsAsIOException() {
        // Built directly, with a plain Gson and String as the target type and no Retrofit
        // instance.
        CustomGsonResponseBodyConverter<String> converter = new CustomGsonResponseBodyConverter<>(new Gson(), String.class);
        try {
            // The body is a well-formed code/message/data envelope, so the failure comes from
            // reading the data field and not from JSON parsing.
            converter.convert(ResponseBody.create(MediaType.parse("application/json"),
                    "{\"code\":200,\"message\":\"ok\",\"data\":\"AAAA\"}"));
            fail("the body cannot be read without keys");
        } catch (IOException e) {
            // The link error is kept as the cause, so a caller that handles only IOException still
            // sees why the read failed.
            assertTrue(e.getCause() instanceof UnsatisfiedLinkError);
        }
    }
}
