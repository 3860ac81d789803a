/*
 * Static helpers for a video feature, in four groups. Typed wrappers read and write the default
 * SharedPreferences and swallow read errors. Two methods turn media URIs into file paths and file
 * paths into video content URIs, inserting a MediaStore row when none matches. Duration formatters
 * work on microsecond values. Aspect-ratio code sorts a width and height into a ratio index from 0
 * to 6 and maps that index and a quality level to an output size: getVideoSizeFromAspectRatio
 * sends indices 0–4 to the getResolutionSize table and 5–6 to getCompressedVideoSize, which scales
 * the long side to a cap and aligns both sides.
 */
package com.coloros.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;

import androidx.preference.PreferenceManager;

public class VideoUtils {

    private static final String TAG = "VideoUtils";

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getBoolean right after this already sees the new value.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * On any exception, such as the key holding a non-boolean value, this returns false, not defValue.
     * The other getters return their default instead.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        boolean result = false;
        try {
            result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void saveString(Context context, String key, String value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        // Starting from defValue means a thrown exception, such as a ClassCastException when the
        // key holds another type, yields the default.
        String result = defValue;
        try {
            result = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void saveLong(Context context, String key, long value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        long result = defValue;
        try {
            result = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void saveInt(Context context, String key, int value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        int result = defValue;
        try {
            result = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean sInitialized = false;
    private static boolean sEnabled = false;

    /**
     * Returns null when the provider has no matching row, when the query fails (the error is
     * logged), or when the scheme is neither content nor file.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor;
        Uri contentUri;
        String result = null;
        String filePath = null;
        // Media document URIs carry a document id of the form "type:id", so the path must be
        // looked up in the matching MediaStore table by _id rather than by querying the URI
        // itself.
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String type = split[0];
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Any type other than image, video or audio leaves contentUri null, so no query
                // runs and the method returns null.
                contentUri = "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
            }
            // Audio.Media.DATA is the shared "_data" column that every MediaStore table has, so
            // the same projection works for images and video too.
            String[] projection = new String[]{MediaStore.Audio.Media.DATA};
            String[] splitArgs = new String[]{split[1]};
            cursor = null;
            try {
                if (contentUri != null) {
                    cursor = context.getContentResolver().query(contentUri, projection, "_id=?", splitArgs, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int filePathColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        filePath = cursor.getString(filePathColumn);
                    }
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "getPath error:" + e);
            } finally {
                // The cursor is closed on every path, including when the column lookup throws.
                Utils.closeQuietly(cursor);
            }
            return filePath;
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = new String[]{MediaStore.Audio.Media.DATA};
            cursor = null;
            try {
                // A generic content URI is queried directly for its "_data" column; if that is
                // empty or fails, control falls through to return null.
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "getPath error:" + e);
            } finally {
                Utils.closeQuietly(cursor);
            }

        }  else if("file".equalsIgnoreCase(uri.getScheme())) {
            result = uri.getPath();
        }
        return result;
    }

    /**
     * Content URI strings are parsed as they are; a plain path is resolved against the video
     * table, and a new row is created when no row matches.
     */
    public static Uri getVideoUriFromPath(Context context, String path) {
        if (UriUtils.isContentUri(path)) {
            return Uri.parse(path);
        } else {
            // Looks up the row whose "_data" equals the exact path; only the first match is used.
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id"}, "_data=? ", new String[]{path}, null);
            Uri videoUri;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Builds the item URI by appending the row id to the external video
                        // collection URI.
                        videoUri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"),
                                "" + cursor.getInt(cursor.getColumnIndex("_id")));
                        return videoUri;
                    }
                } finally {
                    Utils.closeQuietly(cursor);
                }
            }

            // Reached when the cursor is null or empty. Inserting a row with the path and an mp4
            // MIME type makes the provider return a fresh URI, which may be null if the insert is
            // refused.
            if (path != null) {
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("_data", path);
                contentvalues.put("mime_type", "video/mp4");
                videoUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        contentvalues);
                return videoUri;
            } else {
                return null;
            }
        }
    }

    /**
     * Takes milliseconds and drops any remainder below a second, e.g. 3,725,000 ms → 3725 s → {1,
     * 2, 5}.
     */
    public static long[] splitDuration(long duration) {
        long totalSeconds = duration / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        return new long[] {
                hours, minutes, seconds
        };
    }

    /**
     * Input is in microseconds. Below one minute it prints tenths of a second, e.g. 2,500,000 →
     * "2.5s"; from 60,000,000 up it prints a clock string.
     */
    public static String formatDuration(long duration) {
        if (duration < 60000000L) {
            return String.format("%.1fs", (double)duration / 1000000);
        } else {
            return formatTime(duration);
        }
    }

    public static String formatTime(long duration) {
        return formatClock(duration, false);
    }

    public static String formatClock(long duration, boolean showLessThanOneSecond) {
        // The duration is microseconds: adding 150,000 µs and dividing by 1000 gives milliseconds
        // rounded up by 0.15 s before splitDuration cuts to whole seconds. Example: 61,900,000 →
        // 62,050 ms → 62 s → "01:02".
        long[] hms = splitDuration((150000L + duration) / 1000L);

        String clock = (String.format("%02d", hms[1]) + ':');

        long sec = hms[2];
        // Keeps a short positive clip from showing zero seconds, e.g. 100,000 µs → 250 ms → 0 s →
        // shown as "00:01".
        if (showLessThanOneSecond && sec < 1 && duration > 0) {
            sec = 1;
        }
        clock += String.format("%02d" ,sec);

        // The hour field is prefixed only when non-zero, so clips under an hour show "mm:ss".
        if (hms[0] > 0) {
            clock = String.format("%02d", hms[0]) + ':' + clock;
        }
        return clock;
    }
    /**
     * Indices: 0 square, 1 landscape 4:3, 2 portrait 3:4, 3 landscape 16:9, 4 portrait 9:16, 5
     * wider than the 16:9 band, 6 narrower than the 9:16 band. With original set, the ratio falls
     * into the nearest band, e.g. 1920x1080 gives 1.78 → 3.
     */
    public static int getRatioIndex(int width, int height, boolean original) {
        int ratioIndex;
        if (original) {
            float land = (float)(width) / (float)(height);
            // Thresholds descend, so the first match wins. Inner thresholds lie halfway between
            // the ratios they separate, e.g. 1.1666667 between 4/3 and 1.
            if (land >= 2.0555556f) {
                ratioIndex = 5;
            } else if (land >= 1.5555556f) {
                ratioIndex = 3;
            }else if (land >= 1.1666667f) {
                ratioIndex = 1;
            } else if (land >= 0.875f) {
                ratioIndex = 0;
            } else if (land >= 0.65625f) {
                ratioIndex = 2;
            }else if (land >= 0.49553573f) {
                ratioIndex = 4;
            } else {
                ratioIndex = 6;
            }
        } else {
            // Without original, only exact standard ratios get indices 0–4; everything else
            // becomes 5 or 6.
            ratioIndex = getExactRatioIndex(width, height);
        }
        return ratioIndex;
    }

    /**
     * Caps the long side at 720, keeping the ratio with integer division, then aligns sizes up.
     * Example: 1920x1080 → 720x405 → height made even → 720x406.
     */
    public static Size compressSize(Size originalSize) {
        int originWidth = originalSize.getWidth();
        int originHeight = originalSize.getHeight();
        int width;
        int height;
        if (originWidth >= originHeight) {
            height = originHeight;
            width = originWidth;
            if (originWidth > 720) {
                width = 720;
                height = originHeight * width / originWidth;
            }
        } else {
            width = originWidth;
            height = originHeight;
            if (originHeight > 720) {
                height = 720;
                width = originWidth * height / originHeight;
            }
        }

        Debugger.logDebug(TAG, "zipVideoSize width*height=" + width + "*" + height);
        // Rounds width up to the next multiple of 4.
        if ((width % 4) != 0) {
            width = width + (4 - (width % 4));
        }
        // For a positive odd height, height % 2 is 1, so this adds 1 and makes it even.
        if ((height % 2) != 0) {
            height = height + (height % 2);
        }
        return new Size(width, height);
    }

    /**
     * Table sizes are used for ratio indices 0–4. For 5 and 6 the long side is set to a cap chosen
     * by videoResolution and the short side is scaled to match.
     */
    public static Size getCompressedVideoSize(int originWidth, int originHeight, int videoResolution, boolean videoOriginaled) {
        Size size = null;
        // The cap is 1920 for 1080 and for any unlisted resolution.
        int VIDEO_COMPRESS_VIDEO_MAX = 1920;
        if (videoResolution == 480) {
            VIDEO_COMPRESS_VIDEO_MAX = 960;
        } else if (videoResolution == 720) {
            VIDEO_COMPRESS_VIDEO_MAX = 1280;
        } else if (videoResolution == 1440) {
            VIDEO_COMPRESS_VIDEO_MAX = 2560;
        }
        int ratioIndex = getRatioIndex(originWidth,originHeight,videoOriginaled);
        Size defaultVideoSize = getResolutionSize(ratioIndex, videoResolution);
        // getResolutionSize never returns a zero dimension, so the fallback below runs only for
        // indices 5 and 6.
        if (ratioIndex == 5 || ratioIndex == 6) {
            size = null;
        } else {
         size = defaultVideoSize;
        }
        if (size == null || size.getWidth() == 0 || size.getHeight() == 0) {
            int width, height;
            // Landscape sources fix the width at the cap. Example at 1080: 2560x1080 → 1920x810.
            if (originWidth > originHeight) {
                width = VIDEO_COMPRESS_VIDEO_MAX;
                height = (int) ((float) originHeight * VIDEO_COMPRESS_VIDEO_MAX / originWidth);
                // Keeps the scaled short side at 100 or more for very extreme ratios.
                if (height < 100) {
                    height = 100;
                }
            } else {
                width = (int) ((float) originWidth / originHeight * VIDEO_COMPRESS_VIDEO_MAX);
                if (width < 100) {
                    width = 100;
                }
                height = VIDEO_COMPRESS_VIDEO_MAX;
            }
            // Same alignment as alignSizeDown: width down to a multiple of 4, height down to even.
            size = new Size(4 * ((width - 4) / 4 + 1), 2 * ((height - 2) / 2 + 1));
       }

        return size;
    }

    /**
     * For positive inputs this rounds down: (w-4)/4+1 is floor(w/4) once w≥4, e.g. 1283x721 →
     * 1280x720. Because integer division truncates toward zero, widths 1–3 become 4 and a height
     * of 1 becomes 2.
     */
    public static Size alignSizeDown(int width, int height) {
        width = 4 * ((width - 4) / 4 + 1);
        return new Size(width, 2 * ((height - 2) / 2 + 1));
    }

    /**
     * The 1080-quality output size for a source of width x height at its own aspect ratio.
     */
    public static Size getFitVideoSize(int width, int height, boolean videoOriginaled) {
        return getVideoSizeFromAspectRatio(getRatioIndex(width, height, videoOriginaled), 1080,
                width, height, videoOriginaled);
    }

    /**
     * Keeps size within the source (no upscaling) and its long side within limit, at the same
     * aspect ratio, aligned down to multiples of 4 and 2.
     */
    public static Size limitVideoSize(Size size, int limit, int originWidth, int originHeight,
            boolean videoOriginaled) {
        // Null or non-positive sizes are returned unchanged.
        if (size == null || size.getWidth() <= 0 || size.getHeight() <= 0) {
            return size;
        }
        double scale = 1.0;
        if (originWidth > 0 && originHeight > 0) {
            int originLong = Math.max(originWidth, originHeight);
            int sizeLong = Math.max(size.getWidth(), size.getHeight());
            // Scales down to the source's long side, so the result never exceeds the source
            // resolution.
            if (sizeLong > originLong) {
                scale = (double) originLong / sizeLong;
            }
        }
        int sizeLong = (int) (Math.max(size.getWidth(), size.getHeight()) * scale);
        // The limit is checked against the already-reduced long side and multiplies into the same
        // scale. Example: 2000x1000 with a 1000x500 source and limit 800 gives scale 0.5, then 0.4
        // → 800x400.
        if (limit > 0 && sizeLong > limit) {
            scale = scale * limit / sizeLong;
        }
        // An untouched size is returned as the same object and skips alignment.
        if (Double.compare(scale, 1.0) == 0) {
            return size;
        }
        return alignSizeDown((int) (size.getWidth() * scale), (int) (size.getHeight() * scale));
    }

    /**
     * Rounds width up to a multiple of 4 and an odd positive height up by one, e.g. 1281x721 →
     * 1284x722.
     */
    public static Size alignSizeUp(int width, int height) {
        if ((width % 4) != 0) {
            width = width + (4 - (width % 4));
        }
        if ((height % 2) != 0) {
            height = height + (height % 2);
        }
        return new Size(width, height);
    }

    /**
     * For indices 5 and 6, getCompressedVideoSize works out the ratio index again from
     * originWidth, originHeight and videoOriginaled, not from the ratioIndex passed in.
     */
    public static Size getVideoSizeFromAspectRatio(int ratioIndex, int quality, int originWidth, int originHeight,boolean videoOriginaled) {
        Size size = new Size(0,0);
       if (ratioIndex == 5 || ratioIndex == 6) {
           size = VideoUtils.getCompressedVideoSize( originWidth,  originHeight, quality, videoOriginaled);
       } else {
           size = VideoUtils.getResolutionSize(ratioIndex, quality);
       }
        Debugger.logDebug(TAG, "getVideoSizeFromAspectRatio: " + ratioIndex+ "," + size.getWidth() + "x" + size.getHeight());
        return size;
    }

    public static Size getSizeForRatio(Size size) {
        float ratio = ((float) size.getWidth()) ;
        ratio /= size.getHeight();
        return getSizeForFloatRatio(ratio);
    }

    /**
     * Only the orientation matters: ratios above 1 give 2560x1080; a square or portrait ratio
     * gives 1080x2560.
     */
    public static Size getSizeForFloatRatio(float ratio) {
        int min_size = 1080;
        int max_size = 2560;
        if (ratio > 1) {
            return new Size(max_size, min_size);
       } else {
            return new Size(min_size, max_size);
         }
    }

   public static Size getSizeForRatioIndex(int ratioIndex) {
       return getResolutionSize(ratioIndex, 1080);
   }

   /**
    * At 480, 720 and 1080 the short side equals the quality; at 1440 the long side is 2560 in
    * every row. An unlisted quality falls back to the 1080 size.
    */
   public static Size getResolutionSize(int ratioIndex, int videoQuality) {
       Size sizer;
       switch (ratioIndex) {
           case 0: {
               if (videoQuality == 480) {
                   sizer = new Size(480, 480);
               } else if (videoQuality == 720) {
                   sizer = new Size(720,720);
               } else if (videoQuality == 1080) {
                   sizer = new Size(1080,1080);
               } else if (videoQuality == 1440) {
                   sizer = new Size(2560,2560);
               } else {
                   sizer = new Size(1080,1080);
               }
               break;
           }
           case 1: {
               if (videoQuality == 480) {
                   sizer = new Size(640, 480);
               } else if (videoQuality == 720) {
                   sizer = new Size(960, 720);
               } else if (videoQuality == 1080) {
                   sizer = new Size(1440, 1080);
               } else if (videoQuality == 1440) {
                   sizer = new Size(2560, 1920);
               } else {
                   sizer = new Size(1440, 1080);
               }
               break;
           }
           case 2: {
               if (videoQuality == 480) {
                   sizer = new Size(480, 640);
               } else if (videoQuality == 720) {
                   sizer = new Size(720, 960);
               } else if (videoQuality == 1080) {
                   sizer = new Size(1080, 1440);
               } else if (videoQuality == 1440) {
                   sizer = new Size(1920, 2560);
               } else {
                   sizer = new Size(1080, 1440);
               }
               break;
           }
           case 3: {
               if (videoQuality == 480) {
                   sizer = new Size(853,480);
               } else if (videoQuality == 720) {
                   sizer = new Size(1280, 720);
               } else if (videoQuality == 1080) {
                   sizer = new Size(1920, 1080);
               } else if (videoQuality == 1440) {
                   sizer = new Size(2560,1440);
               } else {
                   sizer = new Size(1920, 1080);
               }
               break;
           }
           case 4: {
               if (videoQuality == 480) {
                   sizer = new Size(480, 853);
               } else if (videoQuality == 720) {
                   sizer = new Size(720,1280);
               } else if (videoQuality == 1080) {
                   sizer = new Size(1080,1920);
               } else if (videoQuality == 1440) {
                   sizer = new Size(1440,2560);
               } else {
                   sizer = new Size(1080,1920);
               }
               break;
           }
           // Indices 5, 6 and any other value share the portrait 9:16 row.
           default: {
               if (videoQuality == 480) {
                    sizer = new Size(480, 853);
               } else if (videoQuality == 720) {
                   sizer = new Size(720,1280);
               } else if (videoQuality == 1080) {
                   sizer = new Size(1080,1920);
               } else if (videoQuality == 1440) {
                   sizer = new Size(1440,2560);
               } else {
                   sizer = new Size(1080,1920);
               }
               break;
           }

       }

       return sizer;
   }

   /**
    * Treats values within 0.01 as equal, e.g. 1.775 and 1.7778 compare as 0.
    */
   public static int compareFloat(float f1 , float f2) {
       float gap = Math.abs(f1 - f2);
       if(gap <= 0.01){
           return 0;
       }else if(f1 > f2){
           return 1;
       }else{
           return -1;
       }
   }

    /**
     * Expects "width*height", e.g. "1920*1080" → {1920, 1080}; null or empty gives {0, 0}.
     */
    public static int[] parseResolution(String resolutionStr) {
        int[] wAndH = {
            0, 0
        };
        if (TextUtils.isEmpty(resolutionStr)) {
            return wAndH;
        }
        // The asterisk is escaped because split takes a regular expression. A malformed string
        // keeps whatever parsed before the exception: "1920" → {1920, 0}, "abc*1080" → {0, 0}.
        String[] strs = resolutionStr.split("\\*");
        try {
            wAndH[0] = Integer.parseInt(strs[0]);
            wAndH[1] = Integer.parseInt(strs[1]);
        } catch (Exception e) {
            Debugger.logDebug(TAG, "analysisResolution, Exception: " + e);
        }
        return wAndH;
    }

    /**
     * Clears the statistics keys.
     */
    public static void clearStatisticsKeys() {
        // Each call acts on the single shared CommonStatisticsKey instance, so the cleared map and
        // keys are seen by every caller.
        CommonStatisticsKey.getInstance().setKeyMap(null);
        CommonStatisticsKey.getInstance().setFirstKey(null);
        CommonStatisticsKey.getInstance().setSecondKey(null);
        CommonStatisticsKey.getInstance().setThirdKey(null);
        CommonStatisticsKey.getInstance().setFifthKey(null);
        CommonStatisticsKey.getInstance().setFourthKey(null);
        CommonStatisticsKey.getInstance().setEighthKey(null);
        CommonStatisticsKey.getInstance().setSeventhKey(null);
        CommonStatisticsKey.getInstance().setSixthKey(null);
        CommonStatisticsKey.getInstance().setNinthKey(null);
    }

    /**
     * Same bands as getRatioIndex with original set, but without indices 5 and 6: very wide
     * sources count as 3 and very tall ones as 4, e.g. 1080x2560 → 4.
     */
    public static int getRatioIndexBasic(int width, int height) {
        int ratioIndex;
        float land = (float)(width) / (float)(height);
        if (land >= 1.5555556f) {
            ratioIndex = 3;
        } else if (land >= 1.1666667f) {
            ratioIndex = 1;
        } else if (land >= 0.875f) {
            ratioIndex = 0;
        } else if (land >= 0.65625f) {
            ratioIndex = 2;
        } else {
            ratioIndex = 4;
        }
        return ratioIndex;
    }

    /**
     * 0 maps to 0, 1, 3 and 5 map to 1, and every other value, negatives included, maps to 2.
     */
    public static int getOrientationType(int bsrotation) {
        if (bsrotation == 0) {
            return 0;
        } else if (bsrotation == 1 || bsrotation == 3 || bsrotation == 5) {
            return 1;
        } else {
            return 2;
        }
    }

       /**
        * Uses the same bands as getRatioIndex with original set; both the widest and the narrowest
        * band stay labelled "original".
        */
       public static String getRatioLabel(int width, int height) {
         String label = "original";
        float ratio = (float) width / height;
        if (ratio >= 2.0555556f) label = "original";
        else if (ratio >= 1.5555556f) label = "16:9";
        else if (ratio >= 1.1666667f) label = "4:3";
        else if (ratio >= 0.875f) label = "1:1";
        else if (ratio >= 0.65625f) label = "3:4";
        else if (ratio >= 0.49553573f) label = "9:16";
        return label;
    }

    /**
     * Microseconds to seconds, e.g. 1,500,000 → 1.5.
     */
    public static double toSeconds(long durationMicroSecond) {
        return durationMicroSecond / 1E6;
    }

    public static int getExactRatioIndex(int width, int height) {
        int ratioIndex;
        float land = (float)(width) / (float)(height);

        // Float division is correctly rounded, so any pair with exactly this ratio produces the
        // same float: 1920x1080 and 1280x720 both match, while 1366x768 falls through to 5.
        if (land ==  16f / 9) {
            ratioIndex = 3;
        } else if (land == 4f / 3) {
            ratioIndex = 1;
        } else if (land == 1.0f) {
            ratioIndex = 0;
        } else if (land == 0.75f) {
            ratioIndex = 2;
        } else if (land == 0.5625f) {
            ratioIndex = 4;
        } else if (width >= height) {
            ratioIndex = 5;
        } else {
            ratioIndex = 6;
        }
        return ratioIndex;
    }
}
