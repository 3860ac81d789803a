/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsAVFileInfo (a renderer no registry serves):
 * what a media file holds. It is filled from the file's metadata only (Android's MediaMetadataRetriever,
 * image bounds; for a content URI, as the app passes picked media under scoped storage, the media
 * store's row for it; for a file of the app's assets, "assets:/<name>", an image's bounds or a WAV header);
 * nothing is decoded, and a value the metadata lacks reads 0. */
package com.meicam.sdk;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class NvsAVFileInfo {
    public static final int AV_FILE_TYPE_UNKNOWN = -1;
    public static final int AV_FILE_TYPE_AUDIOVIDEO = 0;
    public static final int AV_FILE_TYPE_AUDIO = 1;
    public static final int AV_FILE_TYPE_IMAGE = 2;

    /** The length the engine gives an image clip appended without trim points (4 s). */
    static final long DEFAULT_IMAGE_DURATION = 4000000L;

    private int mType = AV_FILE_TYPE_UNKNOWN;
    private long mDuration;
    private long mDataRate;
    private int mVideoStreamCount;
    private int mAudioStreamCount;
    private NvsSize mDimension = new NvsSize(0, 0);
    private NvsRational mFrameRate = new NvsRational(0, 1);
    private int mRotation;
    private int mSampleRate;
    private int mChannelCount;

    /** Reads the file's metadata; null when the file is missing or holds no known media. */
    static NvsAVFileInfo read(String path) {
        if (path != null && path.startsWith("content://")) {
            return readContentUri(Uri.parse(path));
        }
        if (path != null && path.startsWith(NvsAssetPackageManager.ASSETS_PREFIX)) {
            return readAsset(path);
        }
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        NvsAVFileInfo info = new NvsAVFileInfo();
        if (isImagePath(path)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            info.setImage(opts);
            return info;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            boolean hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            boolean hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            info.mVideoStreamCount = hasVideo ? 1 : 0;
            info.mAudioStreamCount = hasAudio ? 1 : 0;
            info.mType = hasVideo ? AV_FILE_TYPE_AUDIOVIDEO : (hasAudio ? AV_FILE_TYPE_AUDIO : (isAudioPath(path)
                    ? AV_FILE_TYPE_AUDIO : AV_FILE_TYPE_AUDIOVIDEO));
            if (!hasVideo && !hasAudio) {
                if (info.mType == AV_FILE_TYPE_AUDIO) {
                    info.mAudioStreamCount = 1;
                } else {
                    info.mVideoStreamCount = 1;
                }
            }
            info.mDuration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            info.mDataRate = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            info.mDimension = new NvsSize(
                    (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            info.mRotation = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            long frames = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
            if (frames > 0 && info.mDuration > 0) {
                info.mFrameRate = new NvsRational((int) Math.round(frames * 1000000.0 / info.mDuration), 1);
            }
            info.mSampleRate = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE));
        } catch (RuntimeException e) {
            info.mType = isAudioPath(path) ? AV_FILE_TYPE_AUDIO : AV_FILE_TYPE_AUDIOVIDEO;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
        return info;
    }

    private static NvsAVFileInfo readContentUri(Uri uri) {
        Context context = NvsStreamingContext.getAppContext();
        if (context == null) {
            return null;
        }
        String[] columns = {MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String mime = cursor.isNull(0) ? "" : cursor.getString(0);
            NvsAVFileInfo info = new NvsAVFileInfo();
            info.mDimension = new NvsSize(cursor.getInt(1), cursor.getInt(2));
            if (mime.startsWith("image/")) {
                info.mType = AV_FILE_TYPE_IMAGE;
                info.mVideoStreamCount = 1;
                info.mDuration = DEFAULT_IMAGE_DURATION;
            } else {
                info.mType = mime.startsWith("audio/") ? AV_FILE_TYPE_AUDIO : AV_FILE_TYPE_AUDIOVIDEO;
                info.mVideoStreamCount = info.mType == AV_FILE_TYPE_AUDIO ? 0 : 1;
                info.mAudioStreamCount = info.mType == AV_FILE_TYPE_AUDIO ? 1 : 0;
                info.mDuration = cursor.getLong(3) * 1000L;
            }
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An image: its bounds, as decoded into opts, and the default image length. */
    private void setImage(BitmapFactory.Options opts) {
        mType = AV_FILE_TYPE_IMAGE;
        mVideoStreamCount = 1;
        mDimension = new NvsSize(Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0));
        mDuration = DEFAULT_IMAGE_DURATION;
    }

    private static NvsAVFileInfo readAsset(String path) {
        Context context = NvsStreamingContext.getAppContext();
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(path.substring(NvsAssetPackageManager.ASSETS_PREFIX.length()))) {
            NvsAVFileInfo info = new NvsAVFileInfo();
            if (isImagePath(path)) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, opts);
                info.setImage(opts);
            } else if (isAudioPath(path)) {
                info.mType = AV_FILE_TYPE_AUDIO;
                info.mAudioStreamCount = 1;
                readWavHeader(new DataInputStream(in), info);
            } else {
                info.mType = AV_FILE_TYPE_AUDIOVIDEO;
                info.mVideoStreamCount = 1;
            }
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    /** Sample rate, channels and length from a RIFF/WAVE header; other files keep 0. */
    private static void readWavHeader(DataInputStream in, NvsAVFileInfo info) throws IOException {
        byte[] head = new byte[12];
        if (in.read(head) != 12 || !new String(head, 0, 4, "US-ASCII").equals("RIFF")
                || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
            return;
        }
        long byteRate = 0;
        byte[] id = new byte[4];
        while (in.read(id) == 4) {
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            String chunk = new String(id, "US-ASCII");
            if (chunk.equals("fmt ")) {
                in.readShort();
                info.mChannelCount = Short.reverseBytes(in.readShort());
                info.mSampleRate = Integer.reverseBytes(in.readInt());
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                in.skipBytes((int) size - 12);
            } else if (chunk.equals("data")) {
                info.mDuration = byteRate > 0 ? size * 1000000L / byteRate : 0;
                return;
            } else {
                in.skipBytes((int) size);
            }
        }
    }

    static boolean isImagePath(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".webp")
                || p.endsWith(".bmp") || p.endsWith(".gif") || p.endsWith(".heic") || p.endsWith(".heif");
    }

    private static boolean isAudioPath(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".mp3") || p.endsWith(".aac") || p.endsWith(".m4a") || p.endsWith(".wav")
                || p.endsWith(".flac") || p.endsWith(".ogg") || p.endsWith(".amr");
    }

    private static long parseLong(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getAVFileType() {
        return mType;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getDataRate() {
        return mDataRate;
    }

    public int getVideoStreamCount() {
        return mVideoStreamCount;
    }

    public int getAudioStreamCount() {
        return mAudioStreamCount;
    }

    /**
     * In this stub streamIndex is ignored: every index, even one past the stream count, gives the
     * same single stream's values, whereas Meishe's engine answers for the stream the index
     * selects.
     */
    public NvsSize getVideoStreamDimension(int streamIndex) {
        return new NvsSize(mDimension.width, mDimension.height);
    }

    public long getVideoStreamDuration(int streamIndex) {
        return mVideoStreamCount > 0 ? mDuration : 0;
    }

    public NvsRational getVideoStreamFrameRate(int streamIndex) {
        return new NvsRational(mFrameRate.num, mFrameRate.den);
    }

    public int getVideoStreamRotation(int streamIndex) {
        // the engine reports rotation as a quarter-turn count: 0..3
        return ((mRotation % 360 + 360) % 360) / 90;
    }

    /**
     * A fixed 0 in this stub for every file and index, where Meishe's engine reports the codec of
     * the selected stream.
     */
    public int getVideoStreamCodecType(int streamIndex) {
        return 0;
    }

    public long getAudioStreamDuration(int streamIndex) {
        return mAudioStreamCount > 0 ? mDuration : 0;
    }

    public int getAudioStreamSampleRate(int streamIndex) {
        return mSampleRate;
    }

    /**
     * Only a WAV asset's header sets this in this stub; ordinary files and content URIs read 0,
     * where Meishe's engine reports the audio stream's channel count.
     */
    public int getAudioStreamChannelCount(int streamIndex) {
        return mChannelCount;
    }
}
