/*
 * Checks that the import page's presenter lists two kinds of local audio. A fake media store
 * provider answers every audio query with one generated WAV song, and a row written straight into
 * the video audio table comes back for the second category. A capturing ListView receives the
 * presenter through setPresenter and records the list it is shown. request() waits for that list
 * while the query runs off the main thread.
 */
package com.coloros.videoeditor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;
import com.coloros.videoeditor.resource.room.helper.VideoAudioTableHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The editor's music library, "import" page (ImportMusicFragment's presenter): the device's
 * audio from the media store and the audio extracted from videos, kept in the resource catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportMusicListPresenterTest {

    /**
     * The system's media store: one song, as the audio table answers the app's query; its file is a PCM WAV
     * (8 bit mono, 1 kHz) of the row's length, a 110 Hz tone swelling and fading each second.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor.RowBuilder.add by column name skips columns absent from the projection,
            // so the single row fits whatever columns the app asks for. Uri, selection and sort
            // are ignored, so every query yields this same song.
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(MediaStore.Audio.Media._ID, 7);
            row.add(MediaStore.Audio.Media.TITLE, "Morning");
            row.add(MediaStore.Audio.Media.DISPLAY_NAME, "morning.wav");
            // 185_999 ms is just under 186 s and the test expects a time length of 185, so a
            // conversion that rounds up would fail it.
            row.add(MediaStore.Audio.Media.DURATION, 185_999);
            row.add(MediaStore.Audio.Media.ARTIST, "Band");
            row.add(MediaStore.Audio.Media.DATA, "/sdcard/Music/morning.wav");
            // The 44-byte header plus one byte per frame, the exact length openFile writes.
            row.add(MediaStore.Audio.Media.SIZE, 44L + 185_999);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is rewritten on every open, so each reader gets the full content.
            File file = new File(getContext().getCacheDir(), "morning.wav");
            // One byte per frame at 1000 frames a second gives 185.999 s of sound, matching the
            // row's DURATION.
            int frames = 185_999;
            ByteBuffer wav = ByteBuffer.allocate(44 + frames).order(ByteOrder.LITTLE_ENDIAN);
            // Standard RIFF header: the chunk size 36 + frames counts everything after its own
            // first 8 bytes, and the fmt chunk is 16 bytes long.
            wav.put("RIFF".getBytes()).putInt(36 + frames).put("WAVEfmt ".getBytes()).putInt(16);
            // PCM format 1, one channel, 1000 samples and 1000 bytes per second, block alignment
            // 1, 8 bits per sample.
            wav.putShort((short) 1).putShort((short) 1).putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8);
            wav.put("data".getBytes()).putInt(frames);
            for (int i = 0; i < frames; i++) {
                // Unsigned 8-bit samples centre on 128. The product of two sines stays within
                // ±120, so values run from 8 to 248, and the byte cast keeps the right bit pattern
                // for those over 127. The envelope is 0 at i = 0 and i = 1000 and peaks at i =
                // 500, where sin(π/2) = 1.
                wav.put((byte) (128 + 120 * Math.sin(Math.PI * i / 1000.0) * Math.sin(2 * Math.PI * 110 * i / 1000.0)));
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(wav.array());
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so a write failure is rethrown as
                // one carrying the cause's text.
                throw new FileNotFoundException(e.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Captures what the presenter hands the view. items stays null until showItemList runs, which
     * is how request() knows the load has finished. showError does nothing, so an error surfaces
     * as the "no list shown" failure once the wait runs out.
     */
    private static class ListView implements MusicLibraryContract.ListView {
        MusicLibraryContract.ListPresenter presenter;
        List<BaseMusicEntity> items;

        @Override
        public void setPresenter(MusicLibraryContract.ListPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void showItemList(List<BaseMusicEntity> items, MusicCategoryStrategyInfo strategy, boolean append) {
            this.items = items;
        }

        @Override
        public void showError(int error) {
        }
    }

    private static List<BaseMusicEntity> request(int category) throws InterruptedException {
        ListView view = new ListView();
        // The new instance is not kept. The presenter is reached through view.presenter, which
        // setPresenter must have set during construction, or the next line throws a
        // NullPointerException.
        new ImportMusicListPresenter(view);
        view.presenter.requestCategoryItemList(category, 0, null, false);
        // Up to 200 rounds of 20 ms, about 4 s, idling the main looper so the result posted back
        // from the worker reaches the view.
        for (int i = 0; i < 200 && view.items == null; i++) { // the query runs on the app's db thread
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no list shown", view.items);
        return view.items;
    }

    @Test
    public void listsDeviceAudioAndAudioExtractedFromVideos() throws Exception {
        // Registering under MediaStore.AUTHORITY sends the app's media store queries and file
        // opens to the fake provider for this test.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        List<BaseMusicEntity> local = request(-1000);
        assertEquals(1, local.size());
        MusicEntity song = (MusicEntity) local.get(0);
        assertEquals(-2, song.getSongId());
        assertEquals("Morning", song.getEnName());
        assertEquals(185, song.getTimeLength());
        assertEquals("Band", song.getSinger());
        assertEquals(2, song.getDownloadState());

        VideoAudioEntity extracted = new VideoAudioEntity(); // as the picker saves a video's sound track
        extracted.setDateTaken(20261214L);
        extracted.setOriginalVideoPath("/sdcard/DCIM/trip.mp4");
        extracted.setFilePath("/data/music/trip_20261214.mp3");
        extracted.setTimeLength(95);
        extracted.setEnName("trip");
        // Written straight into the table. request(-1002) must then return exactly this row, with
        // its file path and source video path intact.
        VideoAudioTableHelper.getInstance().insert(extracted);
        List<BaseMusicEntity> fromVideos = request(-1002);
        assertEquals(1, fromVideos.size());
        assertEquals("/data/music/trip_20261214.mp3", fromVideos.get(0).getFilePath());
        assertEquals("/sdcard/DCIM/trip.mp4", ((VideoAudioEntity) fromVideos.get(0)).getOriginalVideoPath());
    }
}
