/*
 * Robolectric tests for ThreeDCartoonModel's two LiveData streams: the use-result stream fed by
 * useCloudEffect and the list stream fed by loadCartoonList. photoClip writes a real PNG and
 * builds a one-clip timeline through PickerUtils, and that clip becomes the model's selected clip.
 * use() observes the result stream, starts a request and polls until the last value is no longer
 * LOADING. Tests seed the app's stores first (the deal-result storage manager or the effect item
 * helper), then check which status and data the model emits.
 */
package com.coloros.videoeditor.threedcartoon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.resource.room.entity.CloudEffectDealResultEntity;
import com.coloros.videoeditor.resource.room.entity.CloudEffectEntity;
import com.coloros.videoeditor.resource.room.helper.CloudEffectItemHelper;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseResultBean;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectStorageManager;
import com.coloros.videoeditor.util.PickerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The 3D-cartoon panel asks for a cloud cartoon of the selected photo clip. The cloud needs
 * the app's server (its service period is over) and a key from a missing native library: the panel
 * must get a failed result, not wait for ever.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeDCartoonModelTest {

    /**
     * Writes a 64x64 ARGB PNG at quality 100 into the app's files dir, so the clip points at a
     * file that can be decoded. The picker item's path and source path are that same file, with
     * width and height matching the bitmap.
     */
    private static IVideoClip photoClip(String name) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PickerUtils.PickerItemInfo item = new PickerUtils.PickerItemInfo();
        item.path = photo.getAbsolutePath();
        item.srcFilePath = item.path;
        item.mediaType = 1;
        item.width = 64;
        item.height = 64;
        ArrayList<PickerUtils.PickerItemInfo> picked = new ArrayList<>();
        picked.add(item);
        // The timeline is built from the single picked item, and the first clip of video track 0
        // is taken as that item's clip.
        ITimeline timeline = PickerUtils.buildTimeline(picked, false, false);
        return timeline.getVideoTrack(0).getClipList().get(0);
    }

    /**
     * Resets the use-result LiveData before observing it, so values from an earlier call on the
     * same model do not reach the new list. observeForever with results::add records every emitted
     * Resource in order, including the first LOADING.
     */
    private static List<Resource<CloudEffectUseResultBean>> use(ThreeDCartoonModel model, int remoteUse, int cartoonId)
            throws InterruptedException {
        List<Resource<CloudEffectUseResultBean>> results = new CopyOnWriteArrayList<>();
        model.resetUseResultLiveData();
        model.getUseResultLiveData().observeForever(results::add);
        CloudEffectEntity cartoon = new CloudEffectEntity();
        cartoon.setCloudEffectId(cartoonId);
        model.useCloudEffect(remoteUse, RuntimeEnvironment.getApplication(), cartoon);
        // Waits at most 250 passes of 20 ms (about 5 s) until some value has arrived and the last
        // one is not LOADING. Sleeping gives the background steps time to run, and idling the main
        // looper delivers what they post back.
        for (int i = 0; i < 250 && (results.isEmpty() || results.get(results.size() - 1).status == Status.LOADING); i++) {
            Thread.sleep(20); // the cloud steps run on rx io threads
            ShadowLooper.idleMainLooper();
        }
        // Callers read both the first and the last element, so at least one value must have been
        // emitted before the timeout.
        assertFalse(results.isEmpty());
        return results;
    }

    @Test
    public void cloudCartoonOfAPhotoFailsSoftlyWithoutTheServer() throws Exception {
        ThreeDCartoonModel model = new ThreeDCartoonModel();
        model.setSelectedClip(photoClip("portrait.png"));
        // remoteUse 1 with cartoon id 5 starts a real request. The first value must be LOADING and
        // the last must be ERROR with null data, which shows the request ended instead of staying
        // in LOADING.
        List<Resource<CloudEffectUseResultBean>> results = use(model, 1, 5);
        assertEquals(Status.LOADING, results.get(0).status);
        assertEquals(Status.ERROR, results.get(results.size() - 1).status);
        assertNull(results.get(results.size() - 1).data);
    }

    /** A cartoon made before is taken from the app's store at once; "original" goes back to the photo. */
    @Test
    public void storedCartoonIsReusedAndOriginalRestored() throws Exception {
        IVideoClip clip = photoClip("me.png");
        String original = clip.getFilePath();
        // The stored output only needs to exist: createNewFile makes an empty file, and the
        // assertion fails if the file is already there.
        File output = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me_cartoon5.png");
        assertTrue(output.createNewFile());
        // A deal result matching both the cartoon id 5 used below and the clip's current file
        // path, pointing at the output file.
        CloudEffectDealResultEntity made = new CloudEffectDealResultEntity();
        made.setCloudEffectId(5);
        made.setOrgFilePath(original);
        made.setOutputFilePath(output.getAbsolutePath());
        CloudEffectStorageManager.getInstance().insertTargetEntity(made);

        ThreeDCartoonModel model = new ThreeDCartoonModel();
        model.setSelectedClip(clip);
        List<Resource<CloudEffectUseResultBean>> results = use(model, 1, 5);
        // Exactly one value, SUCCESS, with no LOADING before it, so the stored output is answered
        // directly.
        assertEquals(1, results.size());
        assertEquals(Status.SUCCESS, results.get(0).status);
        assertEquals(output.getAbsolutePath(), results.get(0).data.url);

        clip.setFilePath(output.getAbsolutePath()); // as the state swaps the clip's file
        // remoteUse 0 with cartoon id 0 asks for the original. The expected url is the path the
        // clip had before its file was swapped to the output.
        results = use(model, 0, 0);
        assertEquals(Status.SUCCESS, results.get(0).status);
        assertEquals(original, results.get(0).data.url);
    }

    /** Without the server the cartoon list falls back to the stored cartoons. */
    @Test
    public void cartoonListFallsBackToStoredCartoonsWithoutTheServer() throws Exception {
        // The only stored effect is id 7 with effect type 0, and the final SUCCESS list must hold
        // exactly that one item.
        CloudEffectEntity stored = new CloudEffectEntity();
        stored.setCloudEffectId(7);
        stored.setEffectType(0);
        stored.setEnName("Pixar");
        CloudEffectItemHelper.getInstance().insertAll(Collections.singletonList(stored));

        ThreeDCartoonModel model = new ThreeDCartoonModel();
        List<Resource<List<CloudEffectEntity>>> results = new CopyOnWriteArrayList<>();
        model.getLiveData().observeForever(results::add);
        model.loadCartoonList();
        // Same wait as in use(): at most 250 passes of 20 ms until the last value is not LOADING.
        // Only that last value is checked.
        for (int i = 0; i < 250 && (results.isEmpty() || results.get(results.size() - 1).status == Status.LOADING); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Resource<List<CloudEffectEntity>> last = results.get(results.size() - 1);
        assertEquals(Status.SUCCESS, last.status);
        assertEquals(1, last.data.size());
        assertEquals(7, last.data.get(0).getCloudEffectId());
    }
}
