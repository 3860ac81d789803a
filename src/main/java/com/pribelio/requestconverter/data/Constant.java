/*
 * Gathers shared default values, limits, Intent extra keys and index markers, some of which are
 * used by data classes such as TimeLine and VideoTransform. Nothing is computed at run time. Times
 * are longs on the TIME_BASE scale of one million per second, so MIN_CLIP_DURATION of 500_000 is
 * half of TIME_BASE. Nested holder classes group related constants. The track and clip holders
 * reserve negative indices (-1 for watermark, -2 for transition) as markers, while ordinary
 * positions start at 0 and the main track is index 0.
 */
package com.pribelio.requestconverter.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 常量
 */
public class Constant {
    /**
     * 通用时间戳长整型默认值
     */
    public static final long DEFAULT_TIME = 0L;
    /**
     * 通用时长（max-min）长整型默认值
     */
    public static final long DEFAULT_DURATION = 0L;
    /**
     * 时间的基准值，单位为微秒，即1秒
     */
    public static final long TIME_BASE = 1000000L;

    /**
     * 通用SCALE（默认，不缩放）
     */
    public static final float SCALE_ORIGIN = 1.0f;
    /**
     * 通用ROTATION（默认，不旋转）
     */
    public static final float ROTATION_ORIGIN = 0.0f;
    /**
     * 通用TRANSPORT（默认，不平移）
     */
    public static final float TRANSPORT_ORIGIN = 0.0f;
    /**
     * 通用像素数默认值
     */
    public static final int DEFAULT_PIXEL_CNT = 0;
    /**
     * 素材默认播放速率
     */
    public static final float SPEED_RATE_ORIGIN = 1.0f;

    /**
     * 最小片段时长
     */
    public static final long MIN_CLIP_DURATION = 500_000L;

    /**
     * 水印可以使用边缘距的最小版本码
     */
    public static final int WATER_MARK_USE_MARGIN_VERSION_CODE_START = 10006;

    /**
     * 媒体编辑三方调用action.
     */
    public static final String ACTION_SOLOOP_VIDEO_EDITOR = "coloros.intent.action.SOLOOP_VIDEO_EDITOR";

    /**
     * 三方输入的timeline数据.
     */
    public static final String THIRD_APP_AI_EDIT_DATA_TIMELINE = "third_app_ai_edit_data_timeline";

    /**
     * 是否是AI剪辑.
     */
    public static final String EDITOR_IS_AI_EDITOR = "editor_is_ai_editor";

    /**
     * 导入add点击后是否使用标准合成.
     */
    public static final String IMPORT_ADD_IS_NORMAL_COMPILE = "import_add_is_normal_compile";

    /**
     * 画布存在相册导入的视频需要转码后使用原始分辨率合成的标记.
     */
    public static final String EDITOR_HAS_CONVERT_FILE = "editor_has_convert_file";

    /**
     * AI编辑选择音乐的音乐id.
     */
    public static final String EDITOR_MUSIC_ID = "editor_music_id";

    /**
     * 三方行为判断是: 通过web直接启动(true).
     */
    public static final String KEY_IS_ACTIVITY_START_FROM_WEB = "KEY_IS_ACTIVITY_START_FROM_WEB";

    /**
     * 通用Intent常量
     */
    public class IntentKey {
        /**
         * The holder is an inner class, but its fields are compile-time constants, so they are
         * read as Constant.IntentKey.TIME_LINE without creating any instance.
         */
        public static final String TIME_LINE = "time_line";
    }

    /**
     * 视频素材角度常量.
     */
    public class VideoRotation {
        /**
         * Rotation steps in degrees, stored as floats to match VideoTransform's degree type;
         * ROTATION_0 equals ROTATION_ORIGIN.
         */
        public static final float ROTATION_0 = 0.0f;
        public static final float ROTATION_90 = 90.0f;
        public static final float ROTATION_180 = 180.0f;
        public static final float ROTATION_270 = 270.0f;
    }

    /**
     * 水印（文本、图片）粗略位置
     */
    public class CoarsePosition {
        /**
         * Corner codes 0 to 3 run top-right, top-left, bottom-left, bottom-right, which is
         * counterclockwise. Any other int has no meaning here. ValidCoarsePosition below marks
         * ints meant to hold these codes, but its SOURCE retention drops it from class files, so
         * nothing sees it at run time.
         */
        public static final int TOP_RIGHT = 0;
        public static final int TOP_LEFT = 1;
        public static final int BOTTOM_LEFT = 2;
        public static final int BOTTOM_RIGHT = 3;
    }

    /** 水印（文本、图片）粗略位置 合法值注解 */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValidCoarsePosition {
    }

    /**
     * Track常量
     */
    public class Track {
        /** 水印轨道 */
        public static final int TRACK_INDEX_WATERMARK = -1;
        /** 转场轨道 */
        public static final int TRACK_INDEX_TRANSITION = -2;

        // 非水印、转场（非负）索引分类
        /** Track最小索引 */
        public static final int TRACK_INDEX_MIN = 0;
        /** 主轨道 */
        public static final int TRACK_INDEX_MAIN = TRACK_INDEX_MIN;
    }

    /**
     * Clip常量
     */
    public class Clip {
        /** 水印索引 */
        public static final int CLIP_INDEX_IN_TRACK_WATERMARK = -1;

        // 非水印（非负）索引分类
        /** Clip最小索引 */
        public static final int CLIP_INDEX_IN_TRACK_MIN = 0;
    }

    /**
     * 模板常量
     */
    public class Template {
        /**
         * 默认模板id
         */
        public static final int DEFAULT_VIDEO_TEMPLATE_ID = -1;
    }
}
