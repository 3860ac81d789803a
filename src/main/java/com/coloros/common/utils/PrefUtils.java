/*
 * Stores and reads named flags, strings, ints and longs for draft, template release, sticker and
 * cartoon state in the app's default SharedPreferences file. Every method fetches that file again
 * from the passed Context, so all of them share one key namespace, including the generic key-based
 * getters and setters. Writes go through apply, which updates memory at once and saves to disk in
 * the background, except saveDraftAbnormalExit, which uses commit. Readers return a fixed or
 * caller-given default when the key is absent.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    /**
     * These key strings are what is saved on disk; renaming one leaves values saved under the old
     * string unreachable by the new name.
     */
    private static final String IS_DRAFT_ABNORMAL_EXIT = "is_draft_abnormal_exit";

    /**
     * Keys for template release state: the exit flag, video path, type flag, resolution, pictorial
     * suitability and the reason code for unsuitability.
     */
    private static final String TEMPLATE_RELEASE_EXIT = "template_release_exit";
    private static final String TEMPLATE_RELEASE_VIDEO_PATH = "template_release_video_path";
    private static final String TEMPLATE_RELEASE_VIDEO_TYPE = "template_release_video_type";
    private static final String TEMPLATE_RELEASE_VIDEO_RESOLUTION =
            "template_release_video_resolution";

    private static final String TEMPLATE_RELEASE_VIDEO_IS_SUITABLE_TO_PICTORIAL =
            "template_release_video_is_suitable_to_pictorial";
    private static final String TEMPLATE_RELEASE_VIDEO_NOT_SUITABLE_REASON =
            "template_release_video_not_suitable_reason";

    private static final String COMPILE_ACTIVITY_COME_FROM = "compile_activity_come_from";
    private static final String STICKER_MARK_INFO = "sticker_mark_info";
    private static final String STICKER_TAB_MARK_VERSION = "sticker_tab_mark_version";

    /**
     * Unlike the other keys this one is camelCase; the string must stay exactly as written for
     * already-saved values to be found.
     */
    private static final String STICKER_BOTTOM_TAB_MARK_VERSION = "stickerBottomTabMarkVersion";
    private static final String USER_ACTIVITY_ID = "user_activity_id";
    private static final String RECORD_OVERSEA_MAIN_STATE = "record_oversea_main_state";

    /**
     * Cartoon feature flags; each is read with default false, so a key that was never written
     * reads as false.
     */
    private static final String EDITOR_CARTOON_AGREEMENT = "editor_cartoon_agreement";
    private static final String EDITOR_CARTOON_GUIDE = "editor_cartoon_guide";
    private static final String TEMPLATE_CARTOON_AGREEMENT = "template_cartoon_agreement";
    private static final String EDITOR_CARTOON_IS_SHOW = "editor_cartoon_is_show";
    private static final String OVERSEA_TEMPLATE_GUIDE = "oversea_template_guide";
    /**
     * Read with a caller-supplied default rather than a fixed one.
     */
    private static final String LAUNCH_TIME = "launch_time";

    /**
     * Reads false until setDraftAbnormalExit or saveDraftAbnormalExit has stored true.
     */
    public static boolean isDraftAbnormalExit(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(IS_DRAFT_ABNORMAL_EXIT, false);
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background;
     * saveDraftAbnormalExit writes the same key and reports the outcome.
     */
    public static void setDraftAbnormalExit(Context context, boolean exit) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_DRAFT_ABNORMAL_EXIT, exit);
        editor.apply();
    }

    /**
     * 提交修改
     *
     * @return 是否提交成功
     */
    public static boolean saveDraftAbnormalExit(Context context, boolean exit) {
        // commit writes to disk on the calling thread before returning and returns false if that
        // write fails, unlike the apply-based setter for the same key.
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_DRAFT_ABNORMAL_EXIT, exit);
        return editor.commit();
    }

    /**
     * Defaults to false when no release exit state has been stored.
     */
    public static boolean isTemplateReleaseExit(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(TEMPLATE_RELEASE_EXIT, false);
    }

    public static void setTemplateReleaseExit(Context context, boolean exit) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TEMPLATE_RELEASE_EXIT, exit);
        editor.apply();
    }

    /**
     * Returns null when no path has been stored, so callers must check before using it as a file
     * path.
     */
    public static String getTemplateReleaseVideoPath(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(TEMPLATE_RELEASE_VIDEO_PATH, null);
    }

    /**
     * defaultTime is returned when no launch time has been stored yet, letting the caller decide
     * what a first launch reads as.
     */
    public static long getLaunchTime(Context context, long defaultTime) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(LAUNCH_TIME, defaultTime);
    }

    public static void setLaunchTime(Context context, long launchTime) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LAUNCH_TIME, launchTime);
        editor.apply();
    }

    /**
     * Passing null to putString removes the key, so the getter returns its null default again.
     */
    public static void setTemplateReleaseVideoPath(Context context, String videoPath) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TEMPLATE_RELEASE_VIDEO_PATH, videoPath);
        editor.apply();
    }

    /**
     * Returns whatever setTemplateReleaseVideoType stored, or false when the key is absent.
     */
    public static boolean isTemplateReleaseVideoType(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(TEMPLATE_RELEASE_VIDEO_TYPE, false);
    }

    public static void setTemplateReleaseVideoType(Context context, boolean isVideo3) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TEMPLATE_RELEASE_VIDEO_TYPE, isVideo3);
        editor.apply();
    }

    public static void setTemplateReleaseVideoResolution(Context context, String videoResolution) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TEMPLATE_RELEASE_VIDEO_RESOLUTION, videoResolution);
        editor.apply();
    }

    public static String getTemplateReleaseVideoResolution(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to the string 1080P, the same spelling as the 1080P label ResolutionHelper
        // produces.
        return preferences.getString(TEMPLATE_RELEASE_VIDEO_RESOLUTION, "1080P");
    }

    public static void setTemplateReleaseVideoIsSuitableToPictorial(Context context,
                                                                    boolean isSuitableToPictorial) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TEMPLATE_RELEASE_VIDEO_IS_SUITABLE_TO_PICTORIAL, isSuitableToPictorial);
        editor.apply();
    }

    public static boolean isTemplateReleaseVideoSuitableToPictorial(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        // False when absent, so a release with no stored suitability reads as not suitable.
        return preferences.getBoolean(TEMPLATE_RELEASE_VIDEO_IS_SUITABLE_TO_PICTORIAL, false);
    }

    public static void setTemplateReleaseVideoNotSuitableReason(Context context,
                                                                int reason) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as an int; a later write with another type under this key would make the getter
        // throw ClassCastException.
        editor.putInt(TEMPLATE_RELEASE_VIDEO_NOT_SUITABLE_REASON, reason);
        editor.apply();
    }

    public static int getTemplateReleaseVideoNotSuitableReason(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when no reason has been stored.
        return preferences.getInt(TEMPLATE_RELEASE_VIDEO_NOT_SUITABLE_REASON, -1);
    }

    public static void setCompileActivityComeFrom(Context context, int comeFrom) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(COMPILE_ACTIVITY_COME_FROM, comeFrom);
        editor.apply();
    }

    public static int getCompileActivityComeFrom(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when never set, which reads the same as a stored 0.
        return preferences.getInt(COMPILE_ACTIVITY_COME_FROM, 0);
    }

    /**
     * The generic accessors reach the same file as the named ones, so a key passed here can read
     * or overwrite any value above. The third argument is only the default for an absent key;
     * reading a key that was stored with another type throws ClassCastException.
     */
    public static long getLong(Context context, String key, long value) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key, value);
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Replaces any value of any type under key.
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * value is returned when key is absent; it is not written.
     */
    public static String getString(Context context, String key, String value) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, value);
    }

    /**
     * Storing null removes the key, as with setTemplateReleaseVideoPath.
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getStickerMarkInfo(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string rather than null when nothing is stored, so callers can use string methods
        // on the result directly.
        return preferences.getString(STICKER_MARK_INFO, "");
    }

    public static void setStickerMarkInfo(Context context, String markInfo) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(STICKER_MARK_INFO, markInfo);
        editor.apply();
    }

    public static String getStickerTabMarkVersion(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        // Both sticker tab version getters default to an empty string, so an unset version can be
        // compared as text without a null check.
        return preferences.getString(STICKER_TAB_MARK_VERSION, "");
    }

    public static void setStickerTabMarkVersion(Context context, String stickerTabVersion) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(STICKER_TAB_MARK_VERSION, stickerTabVersion);
        editor.apply();
    }

    public static String getStickerBottomTabMarkVersion(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(STICKER_BOTTOM_TAB_MARK_VERSION, "");
    }

    public static void setStickerBottomTabMarkVersion(Context context, String bottomTabVersion) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(STICKER_BOTTOM_TAB_MARK_VERSION, bottomTabVersion);
        editor.apply();
    }

    /**
     * Stored as an int under USER_ACTIVITY_ID; getUserActivityId returns 0 when absent.
     */
    public static void setUserActivityId(Context context, int id) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(USER_ACTIVITY_ID, id);
        editor.apply();
    }

    public static int getUserActivityId(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(USER_ACTIVITY_ID, 0);
    }

    public static void setRecordOverseaMainState(Context context, int id) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the passed int as the main state; getRecordOverseaMainState returns 0 when
        // absent.
        editor.putInt(RECORD_OVERSEA_MAIN_STATE, id);
        editor.apply();
    }

    public static int getRecordOverseaMainState(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(RECORD_OVERSEA_MAIN_STATE, 0);
    }

    public static boolean isOverseaTemplateGuide(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false when no value is stored under OVERSEA_TEMPLATE_GUIDE.
        return preferences.getBoolean(OVERSEA_TEMPLATE_GUIDE, false);
    }

    public static void setEditorCartoonAgreement(Context context, boolean success) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The success argument is stored exactly as given; isEditorCartoonAgreement reads it back
        // with default false.
        editor.putBoolean(EDITOR_CARTOON_AGREEMENT, success);
        editor.apply();
    }

    public static boolean isEditorCartoonAgreement(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(EDITOR_CARTOON_AGREEMENT, false);
    }

    public static void setEditorCartoonGuide(Context context, boolean success) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored with apply like the other cartoon flags; isEditorCartoonGuide reads false when
        // absent.
        editor.putBoolean(EDITOR_CARTOON_GUIDE, success);
        editor.apply();
    }

    public static boolean isEditorCartoonGuide(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(EDITOR_CARTOON_GUIDE, false);
    }

    public static void setTemplateCartoonAgreement(Context context, boolean success) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored exactly as given; isTemplateCartoonAgreement reads it back with default false.
        editor.putBoolean(TEMPLATE_CARTOON_AGREEMENT, success);
        editor.apply();
    }

    public static boolean isTemplateCartoonAgreement(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(TEMPLATE_CARTOON_AGREEMENT, false);
    }

    public static void setEditorCartoonIsShow(Context context, boolean success) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored exactly as given; isEditorCartoonIsShow reads it back with default false.
        editor.putBoolean(EDITOR_CARTOON_IS_SHOW, success);
        editor.apply();
    }

    public static boolean isEditorCartoonIsShow(Context context) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(EDITOR_CARTOON_IS_SHOW, false);
    }

    /**
     * value is the default for an absent key; it is not stored.
     */
    public static boolean getBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Writes with apply like the other setters; a later getLong or getBoolean on the same key
     * would throw ClassCastException.
     */
    public static void setInt(Context context, String key, int value) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int value) {
        SharedPreferences preferences = android.preference.
                PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key, value);
    }

}
