/*
 * Static helpers for media code. They read and write the default SharedPreferences, map file paths
 * to MediaStore content URIs, format microsecond durations as time codes, sort frame sizes into
 * aspect-ratio bands, pick output sizes, and read rotation from EXIF or video metadata. Three
 * static flags are the shared state: the scoped-storage flag is fixed when the class loads, and
 * the two feature flags stay false until initSystemFeature runs. getMediaRotation switches to a
 * content URI under scoped storage, then calls the video or EXIF reader. The ratio classifiers
 * place their boundaries at midpoints between neighbouring target ratios.
 */
package com.pribelio.requestconverter.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressWarnings("JavadocType")
public class VideoUtils {
  public static final String HAS_SHOW_MAIN_USER_GUIDE_TIPS = "has_show_main_user_guide_tips_second_ver";
  public static final String HAS_SHOW_NOT_WIFI_TOAST = "has_show_not_wifi_toast";
  /**
   * Microseconds in one minute: 60 × 1,000,000 = 60,000,000. This is computed within int range and
   * widened to long; getFloatTimeCodeString changes format at this value.
   */
  public static final long MINUTES_TO_MICROSECOND = 60 * 1000000;
  private static final int MIN_RATIO = 100;
  /**
   * Factor of 1000 used both for microseconds to milliseconds and for milliseconds to seconds in
   * the time-code helpers.
   */
  public static final int MILLISECOND_TO_MICROSECOND = 1000;
  public static final int MINUTES_60 = 60;
  public static final int SECONDS_PER_HOUR = 3600;
  public static final int SECONDS_1000 = 1000;
  /**
   * Rounding offset of 0.15 s in microseconds, added before time codes truncate to whole seconds,
   * so 4.85 s or more shows as 5.
   */
  public static final int SECONDS_ROUND_IN_MICROSECOND = 150000;

  /**
   * Base for video item URIs; the lookup helpers append a numeric row id, e.g. id 42 gives
   * .../video/media/42.
   */
  public static final String CONTENT_URI = "content://media/external/video/media";
  public static final String IMAGE_URI = "content://media/external/images/media";

  public static final String VIDEO_TYPE = "video";
  public static final String VIDEO_UNSPECIFIED = "video/*";
  public static final String VIDEO_MP4 = "video/mp4";
  public static final String IMAGE_TYPE = "image";
  public static final String IMAGE_JPG = "image/jpg";
  public static final String IMAGE_JPEG = "image/jpeg";
  public static final String IMAGE_UNSPECIFIED = "image/*";
  public static final String AUDIO_TYPE = "audio";
  public static final String AUDIO_MPEG = "audio/mpeg";
  public static final String AUDIO_MPEG3 = "audio/mpeg3";
  public static final String AUDIO_MP4 = "audio/mp4";
  public static final String AUDIO_MP3 = "audio/mp3";
  public static final String AUDIO_AAC = "audio/aac";
  public static final String AUDIO_AAC_ADT = "audio/aac-adts";
  public static final String AUDIO_UNSPECIFIED = "audio/*";
  public static final String AUDIO_FLAC = "audio/flac";
  public static final String AUDIO_MPG = "audio/mpg";
  public static final String UNKNOWN_TYPE = "none";
  public static final String STRING_VIDEO_ASPECT_RATIO_1_1 = "1:1";
  public static final String STRING_VIDEO_ASPECT_RATIO_4_3 = "4:3";
  public static final String STRING_VIDEO_ASPECT_RATIO_16_9 = "16:9";
  public static final String STRING_VIDEO_ASPECT_RATIO_3_4 = "3:4";
  public static final String STRING_VIDEO_ASPECT_RATIO_9_16 = "9:16";
  public static final String STRING_VIDEO_ASPECT_RATIO_ORIGINAL = "original";
  public static final String PREF_VIDEO_WATERMARK = "pref_video_watermark";
  public static final String PREF_VIDEO_RESOLUTION_RATIO = "pref_video_resolution_ratio";
  public static final String WECHAT_SHARE_IS_OPEN = "wechat_share_is_open";
  public static final String TEMPLATE_SHARE_IS_OPEN = "template_share_is_open";
  private static final String VIDEO_HFR_ENABLE = "1";
  private static final String VIDEO_HFR_DISABLE = "0";
  public static final String PREF_FIRST_CLIP_WITH_SLOW_MODE = "pref_first_clip_with_slow_mode";

  /**
   * Aspect-ratio codes used by getAspectRatioFromVideoSizeForNormal, getVideoSizeFromAspectRatio
   * and getRatioTypeFromAspectRatio.
   */
  public static final int VIDEO_ASPECT_RATIO_1_1 = 0;
  public static final int VIDEO_ASPECT_RATIO_4_3 = 1;
  public static final int VIDEO_ASPECT_RATIO_3_4 = 2;
  public static final int VIDEO_ASPECT_RATIO_16_9 = 3;
  public static final int VIDEO_ASPECT_RATIO_9_16 = 4;
  public static final int VIDEO_ASPECT_RATIO_ORIGINAL = 5;
  public static final int VIDEO_ASPECT_RATIO_ORIGINAL_VERTICAL = 6;

  /**
   * Orientation classes returned by the ratio-type helpers; VIDEO_RATIO_UNKONOW marks zero sizes
   * or ratios outside the range a helper accepts.
   */
  public static final int VIDEO_RATIO_SQUARE = 0;
  public static final int VIDEO_RATIO_HORIZONTAL = 1;
  public static final int VIDEO_RATIO_VERTICAL = 2;
  public static final int VIDEO_RATIO_ORIGINAL_HORIZONTAL = 3;
  public static final int VIDEO_RATIO_ORIGINAL_VERTICAL = 4;
  public static final int VIDEO_RATIO_UNKONOW = -1;

  /* video resolution values */
  public static final int VIDEO_RESOLUTION_720 = 720;
  public static final int VIDEO_RESOLUTION_960 = 960;
  public static final int VIDEO_RESOLUTION_1280 = 1280;
  public static final int VIDEO_RESOLUTION_1080 = 1080;
  public static final int VIDEO_RESOLUTION_1440 = 1440;
  public static final int VIDEO_RESOLUTION_1920 = 1920;
  public static final int VIDEO_RESOLUTION_2520 = 2520;

  //1:1
  public static final float VIDEO_ASPECT_RATIO_FLOAT_1V1 = 1.f;
  public static final float RATIO_1_1_1 = 18.f;
  public static final float RATIO_1_1_2 = 20.f;
  //16:9
  public static final float VIDEO_ASPECT_RATIO_FLOAT_16V9 = 16.f / 9;
  public static final float RATIO_16_9_1 = 9.33f;
  public static final float RATIO_16_9_2 = 10.f;
  //21:9
  public static final float VIDEO_ASPECT_RATIO_FLOAT_21V9 = 21.f / 9;
  //9:16
  public static final float VIDEO_ASPECT_RATIO_FLOAT_9V16 = 9.f / 16;
  public static final float RATIO_9_16_1 = 11.f;
  public static final float RATIO_9_16_2 = 12.f;
  //9:21
  public static final float VIDEO_ASPECT_RATIO_FLOAT_9V21 = 9.f / 21;
  //3:4
  public static final float VIDEO_ASPECT_RATIO_FLOAT_3V4 = 3.f / 4;
  public static final float RATIO_3_4_1 = 14.f;
  public static final float RATIO_3_4_2 = 15.33f;
  //4:3
  public static final float VIDEO_ASPECT_RATIO_FLOAT_4V3 = 4.f / 3;
  public static final float RATIO_4_3_1 = 13.f;
  public static final float RATIO_4_3_2 = 14.f;

  public static final float RATIO_OTHER = 12.f;

  /**
   * Tolerance for ratioCompare: ratios within 0.01 of each other count as equal.
   */
  public static final float VIDEO_RATIO_FLOAT_COMPARE = 0.01f;

  private static final int SLOW_INDEX_0 = 0;
  private static final int SLOW_INDEX_1 = 1;
  private static final int SLOW_INDEX_2 = 2;
  private static final int SLOW_INDEX_3 = 3;

  public static final int ROTATION_0 = 0;
  public static final int ROTATION_90 = 90;
  public static final int ROTATION_180 = 180;
  public static final int ROTATION_270 = 270;
  public static final int ROTATION_360 = 360;

  /**
   * Alignment steps for fixSize: widths snap to multiples of 4, heights to multiples of 2.
   */
  private static final int WIDTH_MULTIPLE = 4;
  private static final int HEIGHT_MULTIPLE = 2;

  private static final String TAG = "VideoUtils";
  public static final String OPPO_COMPONENT_SAFE_PERMISSION = "oppo.permission.OPPO_COMPONENT_SAFE";
  private static final String SCREEN_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
  private static final String SEND_ACTION = "oppo.intent.action.galleryshare";
  private static final String SEND_PACKAGE = "com.coloros.gallery3d";
  private static final String TALKBACK_COMPONENT_NAME =
      "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";

  public static final int SIZE_NUM = 1024;
  public static final String START_MAIN = "start_main";
  public static final String IS_QQ_SHARE_USE_DEFAULT_IAMGE = "is_qq_share_use_default_iamge";
  /**
   * Both flags stay false until initSystemFeature runs; each is read through its own getter.
   */
  private static boolean sIsWXSupport = false;
  private static boolean sIsHeteromorphismScreen = false;

  private static final String PATH_FLAG_FILE = "file";
  private static final String PATH_FLAG_CONTENT = "content";
  private static final String PATH_FLAG_DOC = "com.android.providers.media.documents";
  /**
   * Set once in the static block below, when the class loads, and read by
   * checkTargetQAndFilteredView.
   */
  private static boolean sIsFilteredViewType = false;

  static {
    // On Android 10 and later the flag is true when the app does not have legacy external storage
    // access. It then sees the scoped view and must reach media through content URIs rather than
    // file paths.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      sIsFilteredViewType = !Environment.isExternalStorageLegacy();
    } else {
      sIsFilteredViewType = false;
    }
  }

  /**
   * Caches two package-manager feature checks in the static flags. Call it once before isWXSupport
   * or isHeteromorphismScreen, which otherwise report false.
   */
  public static void initSystemFeature(Context c) {
    final PackageManager pm = c.getPackageManager();
    sIsWXSupport = c.getPackageManager().hasSystemFeature("oppo.runtime.permission.alert.support");
    sIsHeteromorphismScreen = pm.hasSystemFeature(SCREEN_HETEROMORPHISM);
  }

  /**
   * True only on Android 10 or later under scoped storage, as captured at class load.
   * getMediaRotation and getExifOrientation use it to switch from file paths to content URIs.
   */
  public static boolean checkTargetQAndFilteredView() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return sIsFilteredViewType;
    }
    return false;
  }

  /**
   * A cursor counts as usable only if it is non-null, open, and has at least one row and one
   * column, so callers can skip null and empty checks after a true result.
   */
  public static boolean checkCursorValid(Cursor cursor) {
    if (cursor == null || cursor.isClosed() ||
      cursor.getCount() <= 0 || cursor.getColumnCount() <= 0) {
      return false;
    }
    return true;
  }

  public static boolean isWXSupport() {
    return sIsWXSupport;
  }

  public static boolean isHeteromorphismScreen() {
    return sIsHeteromorphismScreen;
  }

  /**
   * whether the default preferences contain the key
   * @param context the context
   * @param key the key
   * @return true is contains
   */
  public static boolean isContainsKeyValue(Context context, String key) {
    // Starts false, so a failure to open the preferences reports the key as absent.
    boolean isContains = false;
    try {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      isContains = preferences.contains(key);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isContains;
  }

  /**
   * remove the key from the default preferences
   * @param context the context
   * @param key the key
   */
  public static void cleanKeyValue(Context context, String key) {
    // commit writes synchronously on the calling thread; every setter here follows the same
    // pattern, so each returns only after the write finishes.
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.remove(key);
    editor.commit();
  }

  /**
   * write boolean
   *
   * @param context the context
   * @param key     the key
   * @param value   the value
   */
  public static void setBooleanPref(Context context, String key, boolean value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  /**
   * read boolean
   *
   * @param context  the context
   * @param key      the key
   * @param defvalue the defvalue
   * @return the stored value, defvalue if absent, false on error
   */
  public static boolean getBooleanPref(Context context, String key, boolean defvalue) {
    boolean value = false;
    try {
      value = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defvalue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  public static void setStringPref(Context context, String key, String value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putString(key, value);
    editor.commit();
  }

  public static String getStringPref(Context context, String key, String defvalue) {
    // Seeded with defvalue so that an exception also yields the default; getBooleanPref instead
    // returns false on error.
    String value = defvalue;
    try {
      value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defvalue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  public static void setLongPref(Context context, String key, long value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putLong(key, value);
    editor.commit();
  }

  public static long getLongPref(Context context, String key, long defvalue) {
    long value = defvalue;
    try {
      value = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defvalue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  public static void setIntPref(Context context, String key, int value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public static int getIntPref(Context context, String key, int defvalue) {
    int value = defvalue;
    try {
      value = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defvalue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  /**
   * Resolves a Uri to a filesystem path through the MediaStore DATA column. Media-document URIs
   * carry ids of the form type:rowId, e.g. video:1234, which select a collection and are looked up
   * by _ID. Other content URIs are queried directly, and file URIs return their path part. Any
   * other scheme, an unknown document type, an empty result or a query error gives null.
   */
  public static String getPath(Context context, Uri uri) {
    String selection = null;
    String[] selectionArgs = null;
    String path = null;
    String entityId = null;
    Cursor cursor = null;
    Uri contentUri = null;
    String[] projection = {MediaStore.MediaColumns.DATA};
    try {
      if (PATH_FLAG_DOC.equals(uri.getAuthority())) {
        entityId = DocumentsContract.getDocumentId(uri);
        // splits[0] picks the collection, and splits[1] is the row id used as the selection
        // argument below.
        String[] splits = entityId.split(":");
        String type = splits[0];
        if ("image".equals(type)) {
          contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
          contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
          contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        // The _ID column name is the same in all three collections, so the Images constant also
        // serves for video and audio.
        selection = MediaStore.Images.Media._ID + "=?";
        selectionArgs = new String[]{
          splits[1]
        };

        if (contentUri != null) {
          try {
            cursor = context.getContentResolver().query(
              contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
              cursor.moveToFirst();
              int columnIndex = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
              path = cursor.getString(columnIndex);
            }
          } catch (Exception e) {
            Debugger.e(TAG, "getPath error:" + e);
          }
        }

      } else if (PATH_FLAG_CONTENT.equalsIgnoreCase(uri.getScheme())) {
        try {
          cursor = context.getContentResolver().query(uri, projection,
            selection, selectionArgs, null);
          if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int columnIndex = cursor
              .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(columnIndex);
          }
        } catch (Exception e) {
          Debugger.e(TAG, "getPath error:" + e);
        }

      } else if (PATH_FLAG_FILE.equalsIgnoreCase(uri.getScheme())) {
        return uri.getPath();
      }

      return path;
    } finally {
      Utils.closeSilently(cursor);
    }
  }

  /**
   * Returns the size in whole kilobytes: the stream's available byte count divided by 1024 with
   * integer division, e.g. 1,500,000 bytes gives 1464. A null or missing file, or a failure to
   * open it, returns 0.
   */
  public static long getFileSize(File file) {
    long size = 0;
    FileInputStream fis = null;

    if (file == null) {
      return size;
    }

    try {
      if (file.exists()) {
        fis = new FileInputStream(file);
        size = fis.available() / 1024;
      }
    } catch (Exception e) {
      Debugger.e(TAG, "getFileSize error:");
    } finally {
      Utils.closeSilently(fis);
    }

    return size;
  }

  /**
   * Maps a file path to a video content URI. A string already in URI form is returned parsed;
   * otherwise the DATA column is matched and the row id is appended to CONTENT_URI. If no row
   * matches and the path is non-null, a new row is inserted with MIME type video/mp4, and the URI
   * returned by insert is passed back, which can be null.
   */
  public static Uri getVideoContentUri(Context context, String path) {
    Cursor cursor = null;
    Uri videoUri = null;
    try {
      if (UriUtils.isUri(path)) {
        return Uri.parse(path);
      }
      String[] projection = new String[] {
          MediaStore.Video.Media._ID
      };
      cursor = context.getContentResolver()
          .query(
              MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
              projection,
              MediaStore.Video.Media.DATA + "=? ",
              new String[] {
                  path
              }, null);
      // moveToFirst returns false for an empty cursor, so an unmatched path reaches the insert
      // branch.
      if (cursor != null && cursor.moveToFirst()) {
        int id = cursor.getInt(cursor
            .getColumnIndex(MediaStore.MediaColumns._ID));
        Uri baseUri = Uri.parse(CONTENT_URI);
        return Uri.withAppendedPath(baseUri, "" + id);
      } else {
        if (path != null) {
          ContentValues values = new ContentValues();
          values.put(MediaStore.Video.Media.DATA, path);
          values.put(MediaStore.Video.Media.MIME_TYPE, VIDEO_MP4);
          videoUri = context
              .getContentResolver()
              .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                  values);
          return videoUri;
        } else {
          return null;
        }
      }
    } finally {
      Utils.closeSilently(cursor);
    }
  }

  /**
   * Resolves many video paths in one query by OR-ing one DATA=? clause per path, e.g. three paths
   * give _data=? or _data=? or _data=?, with the paths as arguments. Results follow the provider's
   * row order, not the input order, and paths with no row are absent, so the list can be shorter
   * than the input. An empty input returns an empty list without querying; errors are logged and
   * the URIs collected so far are returned.
   */
  public static ArrayList<Uri> getVideoContentUriList(Context context, ArrayList<String> videoList) {
    String selection = "";
    int num = videoList.size();
    ArrayList<Uri> videoUriList = new ArrayList<Uri>();
    if (0 == num) {
      return videoUriList;
    }
    String[] selectionArgs = new String[num];
    Cursor cursor = null;
    for (int i = 0; i < num; i++) {
      if (i != num - 1) {
        selection += MediaStore.MediaColumns.DATA + "=? or ";
      } else {
        selection += MediaStore.MediaColumns.DATA + "=?";
      }
      selectionArgs[i] = videoList.get(i);
    }
    try {
      String[] projection = new String[]{
        MediaStore.Video.Media._ID
      };
      cursor = context.getContentResolver()
        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
          projection, selection, selectionArgs, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          int id = cursor.getInt(cursor
            .getColumnIndex(MediaStore.MediaColumns._ID));
          Uri baseUri = Uri
            .parse(CONTENT_URI);
          Uri uri = Uri.withAppendedPath(baseUri, "" + id);
          videoUriList.add(uri);
        }
      }
    } catch (Exception e) {
        Debugger.e(TAG, "get video uri list error:" + e);
    } finally {
      Utils.closeSilently(cursor);
    }
    return videoUriList;
  }
  
  /**
   * Same single-query OR lookup as getVideoContentUriList, but against the image collection,
   * building URIs on IMAGE_URI.
   */
  public static ArrayList<Uri> getImageContentUriList(Context context, ArrayList<String> imageList) {
    String selection = "";
    int num = imageList.size();
    ArrayList<Uri> imageUriList = new ArrayList<Uri>();
    if (0 == num) {
      return imageUriList;
    }
    String[] selectionArgs = new String[num];
    Cursor cursor = null;
    for (int i = 0; i < num; i++) {
      if (i != num - 1) {
        selection += MediaStore.MediaColumns.DATA + "=? or ";
      } else {
        selection += MediaStore.MediaColumns.DATA + "=?";
      }
      selectionArgs[i] = imageList.get(i);
    }
    try {
      String[] projection = new String[]{
        MediaStore.Images.Media._ID
      };
      cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        projection, selection, selectionArgs, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          int id = cursor.getInt(cursor
            .getColumnIndex(MediaStore.MediaColumns._ID));
          Uri baseUri = Uri
            .parse(IMAGE_URI);
          Uri uri = Uri.withAppendedPath(baseUri, "" + id);
          imageUriList.add(uri);
        }
      }
    } catch (Exception e) {
        Debugger.e(TAG, "get image uri list error:" + e);
    } finally {
        Utils.closeSilently(cursor);
    }
    return imageUriList;
  }
  
  /**
   * Finds the image row whose DATA equals path and returns IMAGE_URI plus its id. A new row is
   * inserted only when no cursor was obtained at all; a cursor with no matching row returns null
   * without inserting.
   */
  public static Uri getImageContentUri(Context context, String path) {
    Cursor cursor = null;
    Uri imageUri = null;
    try {
      cursor = context
        .getContentResolver()
        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          new String[]{
          MediaStore.Images.Media._ID
        },
          MediaStore.Images.Media.DATA + "=? ",
          new String[]{
          path
        }, null);
      if (cursor != null && cursor.moveToFirst()) {
        int id = cursor.getInt(cursor
          .getColumnIndex(MediaStore.MediaColumns._ID));
        Uri baseUri = Uri.parse(IMAGE_URI);
        imageUri = Uri.withAppendedPath(baseUri, "" + id);
      }
    } catch (Exception e) {
        Debugger.e(TAG, "get image uri error:" + e);
    } finally {
        Utils.closeSilently(cursor);
    }
    // no cursor at all (query returned null or failed): register the file instead
    if (cursor == null) {
      if (path != null) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return context
          .getContentResolver()
          .insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values);
      }
      return null;
    }
    return imageUri;
  }

  /**
   * Reports whether system accessibility is on and the enabled-services string contains
   * TALKBACK_COMPONENT_NAME as a substring. Any exception, such as one from a null services
   * string, is logged and gives false.
   */
  public static boolean isTalkbackEnabled(ContentResolver resolver) {
    try {
      boolean accessibilityEnabled = (Settings.Secure
          .getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1);
      if (accessibilityEnabled) {
        String enabledServices = Settings.Secure.getString(resolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices.contains(TALKBACK_COMPONENT_NAME)) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
        Debugger.e(TAG, "isTalkbackEnabled, Exception: " + e);
    }
    return false;
  }

  /**
   * Splits a millisecond duration into hours, minutes and seconds, dropping leftover milliseconds;
   * e.g. 3,725,400 ms is 3725 s, giving {1, 2, 5}. Minutes wrap within the hour and seconds within
   * the minute.
   */
  public static long[] splitLongMilliTime(long time) {
    long hours = 0;
    long minutes = 0;
    long seconds = 0;
    long secondsTotal = time / MILLISECOND_TO_MICROSECOND;

    hours = secondsTotal / SECONDS_PER_HOUR;
    minutes = secondsTotal % SECONDS_PER_HOUR / MINUTES_60;
    seconds = secondsTotal % MINUTES_60;
    return new long[] { hours, minutes, seconds };
  }

  /**
   * Takes microseconds. Under one minute it prints seconds with one decimal and an S suffix, e.g.
   * 12,345,678 gives 12.3S, using the default locale's decimal separator. From one minute on it
   * falls back to the mm:ss time code.
   */
  public static String getFloatTimeCodeString(long time) {
    if (time < MINUTES_TO_MICROSECOND) {
      return String.format("%.1fS", time / (double) (MILLISECOND_TO_MICROSECOND * MILLISECOND_TO_MICROSECOND));
    }
    return getTimeCodeString(time);
  }

  public static String getTimeCodeString(long time) {
    return getTimeCodeString(time, false);
  }

  public static String getTimeCodeString(long time, boolean isDisplayTimeGreateZero) {
    String timeCodeString = "";
    // Adds the 0.15 s offset in microseconds and converts to milliseconds; splitLongMilliTime then
    // truncates to seconds. E.g. 59,900,000 µs becomes 60,050 ms, then 60 s, which prints 01:00.
    long[] longMilliTime = VideoUtils.splitLongMilliTime((time + SECONDS_ROUND_IN_MICROSECOND) / MILLISECOND_TO_MICROSECOND);
    timeCodeString += String.format("%02d", longMilliTime[1]) + ":";
    // With the flag set, any positive time shows at least one second: 100,000 µs rounds to 0 s but
    // prints 00:01. Minutes never exceed 59 here because whole hours roll into the prefix below.
    timeCodeString += String.format("%02d", (time > 0 && isDisplayTimeGreateZero) ? (longMilliTime[2] >= 1 ? longMilliTime[2] : 1) : longMilliTime[2]);
    if (longMilliTime[0] > 0) {
      // The hour field is prepended only when non-zero, so 3725 s prints 01:02:05 while shorter
      // spans stay mm:ss.
      timeCodeString = String.format("%02d", longMilliTime[0]) + ":" + timeCodeString;
    }
    return timeCodeString;
  }

  /**
   * Converts density-independent pixels to pixels, rounding up so a positive input never becomes
   * 0; e.g. 10 dp at density 2.75 is 27.5, returned as 28.
   */
  public static int dp2px(Context context, float dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) Math.ceil(dp * scale);
  }

  /**
   * Inverse of dp2px, also rounding up; e.g. 28 px at density 2.75 is about 10.18, returned as 11.
   */
  public static int px2dp(Context context, float px) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) Math.ceil(px / scale);
  }

  /**
   * True when both sides are non-zero and the ratio falls outside the named bands of
   * getAspectRatioFromVideoSizeString. That means about 2.056 or more, or below about 0.496; e.g.
   * 2520×1080 ≈ 2.33 counts. A zero side logs an error and returns false.
   */
  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  public static boolean checkVideoSizeIsMovie(Size inputSize) {
    if (inputSize.getWidth() != 0
        && inputSize.getHeight() != 0) {
      if (STRING_VIDEO_ASPECT_RATIO_ORIGINAL.equals(
          getAspectRatioFromVideoSizeString(inputSize.getWidth(), inputSize.getHeight()))) {
        return true;
      }
    } else {
      Debugger.e(TAG, "checkVideoSizeIsMovie size is zero");
    }
    return false;
  }

  /**
   * Three-way compare with a tolerance: 0 if within 0.01, otherwise 1 or -1 by order. E.g. 1.77
   * against 16/9 ≈ 1.7778 differs by 0.0078 and returns 0.
   */
  public static int ratioCompare(float r1, float r2) {
    if (Math.abs(r1 - r2) <= VIDEO_RATIO_FLOAT_COMPARE) {
      return 0;
    } else if (r1 > r2) {
      return 1;
    }
    return -1;
  }

  /**
   * Snaps a size to the nearest of five fixed ratios, with midpoints as boundaries: ≥1.556 is
   * 16:9, ≥1.167 is 4:3, ≥0.875 is 1:1, ≥0.656 is 3:4, and anything lower is 9:16. E.g. 1920×1080
   * ≈ 1.78 gives 16:9, and 720×960 = 0.75 gives 3:4. Float division does not throw, so a zero
   * height gives infinity (16:9), and zero width with zero height gives NaN (9:16).
   */
  public static int getAspectRatioFromVideoSizeForNormal(int width, int heigh) {
    int ratio = VIDEO_ASPECT_RATIO_1_1;
    float videoSizeRatio = (float) width / (float) heigh;
    if (videoSizeRatio >= (VIDEO_ASPECT_RATIO_FLOAT_16V9 + VIDEO_ASPECT_RATIO_FLOAT_4V3) / 2) {
      ratio = VIDEO_ASPECT_RATIO_16_9;
    } else if (videoSizeRatio >= (VIDEO_ASPECT_RATIO_FLOAT_4V3 + VIDEO_ASPECT_RATIO_FLOAT_1V1) / 2) {
      ratio = VIDEO_ASPECT_RATIO_4_3;
    } else if (videoSizeRatio >= (VIDEO_ASPECT_RATIO_FLOAT_1V1 + VIDEO_ASPECT_RATIO_FLOAT_3V4) / 2) {
      ratio = VIDEO_ASPECT_RATIO_1_1;
    } else if (videoSizeRatio >= (VIDEO_ASPECT_RATIO_FLOAT_3V4 + VIDEO_ASPECT_RATIO_FLOAT_9V16) / 2) {
      ratio = VIDEO_ASPECT_RATIO_3_4;
    } else {
      ratio = VIDEO_ASPECT_RATIO_9_16;
    }
    return ratio;
  }

  /**
   * get video aspect ratio from video size
   * @param videoWidth size width
   * @param videoHeight size height
   * @return the ratio
   */
  public static String getAspectRatioFromVideoSizeString(int videoWidth, int videoHeight) {
    // Extends the scheme of getAspectRatioFromVideoSizeForNormal with outer bands. Ratios at or
    // above the 21:9/16:9 midpoint (≈2.056), and below the 9:16/9:21 midpoint (≈0.496), are both
    // reported as original. E.g. 2520×1080 gives original, and 1080×1920 = 0.5625 gives 9:16.
    String ratio = STRING_VIDEO_ASPECT_RATIO_ORIGINAL;
    float videoSizeRatio = (float) videoWidth / (float) videoHeight;
    if (videoSizeRatio >= (VIDEO_ASPECT_RATIO_FLOAT_21V9 + VIDEO_ASPECT_RATIO_FLOAT_16V9) / 2) {
      ratio = STRING_VIDEO_ASPECT_RATIO_ORIGINAL;
    } else if (videoSizeRatio >= (VIDEO_ASPECT_RATIO_FLOAT_16V9 + VIDEO_ASPECT_RATIO_FLOAT_4V3) / 2) {
      ratio = STRING_VIDEO_ASPECT_RATIO_16_9;
    } else if (videoSizeRatio >= (VIDEO_ASPECT_RATIO_FLOAT_4V3 + VIDEO_ASPECT_RATIO_FLOAT_1V1) / 2) {
      ratio = STRING_VIDEO_ASPECT_RATIO_4_3;
    } else if (videoSizeRatio >= (VIDEO_ASPECT_RATIO_FLOAT_1V1 + VIDEO_ASPECT_RATIO_FLOAT_3V4) / 2) {
      ratio = STRING_VIDEO_ASPECT_RATIO_1_1;
    } else if (videoSizeRatio >= (VIDEO_ASPECT_RATIO_FLOAT_3V4 + VIDEO_ASPECT_RATIO_FLOAT_9V16) / 2) {
      ratio = STRING_VIDEO_ASPECT_RATIO_3_4;
    } else if (videoSizeRatio >= (VIDEO_ASPECT_RATIO_FLOAT_9V16 + VIDEO_ASPECT_RATIO_FLOAT_9V21) / 2) {
      ratio = STRING_VIDEO_ASPECT_RATIO_9_16;
    } else {
      ratio = STRING_VIDEO_ASPECT_RATIO_ORIGINAL;
    }
    return ratio;
  }

  public static Size getVideoSizeFromAspectRatio(int ratio) {
    return getVideoSizeFromAspectRatio(ratio, VIDEO_RESOLUTION_1080);
  }

  /**
   * Picks a fixed output size for each ratio code. A reference of 720 selects the set whose short
   * side is 720; any other value, not only 1080, selects the 1080 set. Codes without a case,
   * including both original codes, fall through to the portrait 9:16 size.
   */
  public static Size getVideoSizeFromAspectRatio(int ratio, int referResolution) {
    switch (ratio) {
      case VIDEO_ASPECT_RATIO_1_1:
        return referResolution == VIDEO_RESOLUTION_720 ? new Size(
          VIDEO_RESOLUTION_720, VIDEO_RESOLUTION_720) : new Size(
          VIDEO_RESOLUTION_1080, VIDEO_RESOLUTION_1080);
      case VIDEO_ASPECT_RATIO_3_4:
        return referResolution == VIDEO_RESOLUTION_720 ? new Size(
          VIDEO_RESOLUTION_720, VIDEO_RESOLUTION_960) : new Size(
          VIDEO_RESOLUTION_1080, VIDEO_RESOLUTION_1440);
      case VIDEO_ASPECT_RATIO_4_3:
        return referResolution == VIDEO_RESOLUTION_720 ? new Size(
          VIDEO_RESOLUTION_960, VIDEO_RESOLUTION_720) : new Size(
          VIDEO_RESOLUTION_1440, VIDEO_RESOLUTION_1080);
      case VIDEO_ASPECT_RATIO_16_9:
        return referResolution == VIDEO_RESOLUTION_720 ? new Size(
          VIDEO_RESOLUTION_1280, VIDEO_RESOLUTION_720) : new Size(
          VIDEO_RESOLUTION_1920, VIDEO_RESOLUTION_1080);
      case VIDEO_ASPECT_RATIO_9_16:
        return referResolution == VIDEO_RESOLUTION_720 ? new Size(
          VIDEO_RESOLUTION_720, VIDEO_RESOLUTION_1280) : new Size(
          VIDEO_RESOLUTION_1080, VIDEO_RESOLUTION_1920);
      default:
        return referResolution == VIDEO_RESOLUTION_720 ? new Size(
          VIDEO_RESOLUTION_720, VIDEO_RESOLUTION_1280) : new Size(
          VIDEO_RESOLUTION_1080, VIDEO_RESOLUTION_1920);
    }
  }

  /**
   * Returns a fixed 2520×1080 canvas for landscape input and 1080×2520 otherwise, so a square
   * input is treated as portrait. The ratio 2520/1080 ≈ 2.33 matches the 21:9 target.
   */
  public static Size getMovieVideoSize(Size inputSize) {
    float videoSizeRatio = (float) inputSize.getWidth() / (float) inputSize.getHeight();
    return videoSizeRatio > 1 ? new Size(VIDEO_RESOLUTION_2520, VIDEO_RESOLUTION_1080)
        : new Size(VIDEO_RESOLUTION_1080, VIDEO_RESOLUTION_2520);
  }

  /**
   * Aligns width to a multiple of 4 and height to a multiple of 2. For widths of 4 and up this
   * rounds down, e.g. 1921 → ((1917/4)+1)×4 = 1920. Widths 1 to 3 round up to 4 because Java
   * integer division truncates toward zero, and 0 stays 0. Height works the same way with step 2:
   * 1081 → 1080 and 1 → 2.
   */
  public static Size fixSize(int width, int height) {
    int newWidth = width;
    int newHeight = height;
    newWidth = ((width - WIDTH_MULTIPLE) / WIDTH_MULTIPLE + 1) * WIDTH_MULTIPLE;
    newHeight = ((height - HEIGHT_MULTIPLE) / HEIGHT_MULTIPLE + 1) * HEIGHT_MULTIPLE;
    return new Size(newWidth, newHeight);
  }

  /**
   * Collapses an aspect-ratio code into an orientation class. The landscape original code counts
   * as horizontal, while 3:4, 9:16, the vertical original code and any unknown code fall to
   * vertical.
   */
  public static int getRatioTypeFromAspectRatio(int ratio) {
    switch (ratio) {
      case VIDEO_ASPECT_RATIO_1_1:
        return VIDEO_RATIO_SQUARE;
      case VIDEO_ASPECT_RATIO_4_3:
      case VIDEO_ASPECT_RATIO_16_9:
      case VIDEO_ASPECT_RATIO_ORIGINAL:
        return VIDEO_RATIO_HORIZONTAL;
      default:
        return VIDEO_RATIO_VERTICAL;
    }
  }
  
  /**
   * Classifies only extreme shapes. At or above ≈2.056 is original horizontal, below ≈0.496 is
   * original vertical, and anything in between, or a zero side, is unknown. The ratio is computed
   * before the zero check; float division by zero does not throw.
   */
  public static int getOriginalVideoRatioType(int videoWidth, int videoHeight) {
    float ratio = (float) videoWidth / videoHeight;
    if (videoWidth != 0 && videoHeight != 0) {
      if (Float.compare(ratio, (VIDEO_ASPECT_RATIO_FLOAT_21V9 + VIDEO_ASPECT_RATIO_FLOAT_16V9) / 2) != -1) {
        return VIDEO_RATIO_ORIGINAL_HORIZONTAL;
      } else if (Float.compare(ratio, (VIDEO_ASPECT_RATIO_FLOAT_9V16 + VIDEO_ASPECT_RATIO_FLOAT_9V21) / 2) == -1) {
        return VIDEO_RATIO_ORIGINAL_VERTICAL;
      }
    }
    return VIDEO_RATIO_UNKONOW;
  }
  
  /**
   * Counterpart of getOriginalVideoRatioType. Landscape below ≈2.056 is horizontal, portrait at or
   * above ≈0.496 is vertical, and equal sides are square. Shapes beyond those limits, and zero
   * sides, return unknown; e.g. 1920×1080 is horizontal and 2520×1080 is unknown.
   */
  public static int getVideoRatioTypeWithOutOriginal(int videoWidth, int videoHeight) {
    float ratio = (float) videoWidth / videoHeight;
    if (videoWidth != 0 && videoHeight != 0) {
      if (videoWidth > videoHeight) {
        if (Float.compare(ratio, (VIDEO_ASPECT_RATIO_FLOAT_21V9 + VIDEO_ASPECT_RATIO_FLOAT_16V9) / 2) != -1) {
          return VIDEO_RATIO_UNKONOW;
        }
        return VIDEO_RATIO_HORIZONTAL;
      } else if (videoHeight > videoWidth) {
        if (Float.compare(ratio, (VIDEO_ASPECT_RATIO_FLOAT_9V16 + VIDEO_ASPECT_RATIO_FLOAT_9V21) / 2) == -1) {
            return VIDEO_RATIO_UNKONOW;
        }
        return VIDEO_RATIO_VERTICAL;
      }
      return VIDEO_RATIO_SQUARE;
    }
    return VIDEO_RATIO_UNKONOW;
  }

  /**
   * Swaps width and height for 90 and 270 so the class reflects the displayed orientation. E.g. a
   * 1920×1080 stream rotated 90 is judged as 1080×1920 and returns vertical; 0, 180 and any other
   * value leave the size unchanged.
   */
  public static int getRealVideoRatioTypeWithOutOriginal(int videoWidth, int videoHeight, int rotation) {
    if (rotation == ROTATION_90 || rotation == ROTATION_270) {
      int temp = videoWidth;
      videoWidth = videoHeight;
      videoHeight = temp;
    }
    return getVideoRatioTypeWithOutOriginal(videoWidth, videoHeight);
  }

  /**
   * Same rotation swap as getRealVideoRatioTypeWithOutOriginal, applied before the two-argument
   * getOriginalVideoRatioType.
   */
  public static int getOriginalVideoRatioType(int videoWidth, int videoHeight, int rotation) {
    if (rotation == ROTATION_90 || rotation == ROTATION_270) {
      int temp = videoWidth;
      videoWidth = videoHeight;
      videoHeight = temp;
    }
    return getOriginalVideoRatioType(videoWidth, videoHeight);
  }

  /**
   * Dispatches on mediaType, which must be non-null: video reads container metadata, image reads
   * EXIF, and anything else gives 0, as does a null context. Under scoped storage the given path
   * is replaced by a Files content URI built from id, so id must then be a valid MediaStore row
   * id.
   */
  public static int getMediaRotation(Context context, String path, String mediaType, long id) {
    int rotation = ROTATION_0;
    if (context == null) {
      return rotation;
    }
	if (checkTargetQAndFilteredView()) {
  	  Uri uri = MediaStore.Files.getContentUri("external", id);
  	  path = uri.toString();
  	}
    if (mediaType.equals(VIDEO_TYPE)) {
      rotation = getVideoRotation(context, path);
    } else if (mediaType.equals(IMAGE_TYPE)) {
      rotation = getExifOrientation(context, path);
    } else {
      return rotation;
    }
    return rotation;
  }

  /**
   * Maps the EXIF orientation tag to degrees. URI strings are read through an opened stream,
   * asking for the original content under scoped storage; plain paths are opened by ExifInterface
   * directly. Only the three pure rotation tags map to 90, 180 or 270. A missing tag, normal
   * orientation, mirrored variants or an IOException all give 0.
   */
  public static int getExifOrientation(Context context, String filepath) {
    int orientation = -1;
    InputStream inputStream = null;
    ExifInterface exif = null;
    try {
      if (UriUtils.isUri(filepath)) {
      	String contentUri = filepath;
      	if (checkTargetQAndFilteredView()) {
          contentUri = MediaStore.setRequireOriginal(Uri.parse(filepath)).toString();
      	} 
        inputStream = UriUtils.openUriStream(context, Uri.parse(contentUri));
        if (inputStream != null) {
          exif = new ExifInterface(inputStream);
        }
      } else {
        exif = new ExifInterface(filepath);
      }
    } catch (IOException e) {
        Debugger.e(TAG, "getExifOrientation, exception " + e);
    } finally {
      // The stream is closed before the tag is read; ExifInterface parsed it in its constructor,
      // so the attributes below are already in memory.
      Utils.closeSilently(inputStream);
    }
    int rotation = ROTATION_0;
    if (exif != null) {
      orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
    } else {
      return rotation;
    }
    if (orientation != -1) {
      if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
        rotation = ROTATION_90;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
        rotation = ROTATION_180;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        rotation = ROTATION_270;
      } else {
        return rotation;
      }
    }
    return rotation;
  }

  /**
   * Reads the rotation in degrees from video metadata, using the context-aware data source for URI
   * strings. A null context, an empty path, an absent tag, a non-numeric value or any other
   * exception returns 0, and the retriever is released in every case.
   */
  public static int getVideoRotation(Context context, String videoPath) {
    int rotation = ROTATION_0;
    if (null == context || TextUtils.isEmpty(videoPath)) {
      return rotation;
    }
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      if (UriUtils.isUri(videoPath)) {
        retriever.setDataSource(context, Uri.parse(videoPath));
      } else {
        retriever.setDataSource(videoPath);
      }
      String rotationValue = retriever.extractMetadata(
          MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
      if (!TextUtil.isEmpty(rotationValue)) {
        rotation = Integer.parseInt(rotationValue);
      }
    } catch (Exception e) {
      Debugger.e(TAG, "getVideoRotation, exception " + e);
      e.printStackTrace();
    } finally {
      try {
        // release can throw IOException, so it has its own catch; a failure there is logged rather
        // than thrown out of the finally block.
        retriever.release();
      } catch (java.io.IOException e) {
        Debugger.e(TAG, "getVideoRotation, release exception " + e);
      }
    }
    return rotation;
  }

}
