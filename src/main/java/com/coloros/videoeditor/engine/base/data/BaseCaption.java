package com.coloros.videoeditor.engine.base.data;

import android.graphics.PointF;
import android.graphics.RectF;

import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;

import java.util.HashMap;
import java.util.List;

/**
 * 字幕信息基类
 */
public abstract class BaseCaption extends BaseVideoTimelineEffect {

    /**
     * Key name for a caption list in JSON. It is not a field of this class.
     */
    public static final String CAPTIONLIST_JSON_NAME = "mCaptionList";
    /**
     * This string equals the name of the field mCompoundCaptionTextMap. Keep the two in step if
     * either is renamed.
     */
    public static final String MAP_JSON_NAME = "mCompoundCaptionTextMap";
    public static final String DEFAULT_CAPTION_FONT_ID = "-1";
    /**
     * 艺术字默认剪贴画ID
     */
    public static final int DEFAULT_CAPTION_CARTOON_ID = -1;
    /**
     * 默认艺术字样式ID
     */
    public static final String DEFAULT_CAPTION_STYLE_ID = "defaultCaptionId";
    /**
     * 默认的视频字幕的文字长度
     */
    public static final int LENGTH_DEFAULT_VIDEO_CAPTION = 15;
    /**
     * 默认的普通字幕的文字长度
     */
    public static final int LENGTH_NORMAL_CAPTION = 100;
    /**
     * AI推荐字幕长度
     */
    public static final int LENGTH_AI_CAPTION = 15;
    /**
     * 片尾字幕长度
     */
    public static final int LENGTH_DEFAULT_TAIL_CAPTION = 15;
    /**
     * This has the same value as the initial mFontSize, mDefaultFontSize and mMaxFontSize, which
     * stay at -1 until they are set.
     */
    public static final float VALUE_INVALID = -1.0f;

    public static final String DEFAULT_CAPTION_CONTEXT_SUFFIX = ".captioncontext";
    public static final String DEFAULT_CAPTION_STYLE_SUFFIX = ".captionstyle";
    public static final String DEFAULT_CAPTION_LACE_SUFFIX = ".captionrenderer";
    public static final String DEFAULT_CAPTION_FONT_SUFFIX_TTF = ".ttf";
    public static final String DEFAULT_CAPTION_FONT_SUFFIX_OTF = ".otf";
    /**
     * Suffix strings compare case-sensitively. Upper-case ".TTF" has its own constant, but there
     * is none for ".OTF".
     */
    public static final String DEFAULT_CAPTION_FONT_SUFFIX_TTF_CAPITAL = ".TTF";
    public static final float DEFAULT_SCALE = 1.0f;

    // 备份的平移
    protected PointF mBackTranslation;
    // 字幕样式ID
    protected String mCaptionStyleId = DEFAULT_CAPTION_STYLE_ID;
    // 是否是复合字幕
    protected boolean mIsCompoundCaption = false;
    // 复合字幕类型
    protected int mCompoundCaptionType = 0;
    // 是否带副标题
    protected boolean mHaveSubTitle;

    // 字幕原始文字
    private String mOriginText = "";
    // 字幕文字
    private String mText = "";

    // 复合字幕文字，按轨道索引
    private HashMap<Integer, String> mCompoundCaptionTextMap = new HashMap<>();

    // 复合字幕原始文字，按轨道索引
    private HashMap<Integer, String> mOriginalCompoundCaptionTextMap = new HashMap<>();

    // 字幕id
    private long mCaptionId = 0;
    // 字幕类型
    private int mCaptionType = 0;
    // 进入动画ID
    private int mInAnimationId = -1;
    // 进入动画packageId
    private String mInAnimationPackageId;
    // 进入动画时长
    private int mInAnimationDuration;
    // 字幕相对片段开始的时间
    private long mRelativeClipStart;
    // 字幕持续时间
    private long mDuration;
    // 字幕字体大小
    private float mFontSize = -1.0f;
    // 字幕默认字体大小
    private float mDefaultFontSize = -1.0f;
    // 字幕原始范围
    private RectF mOriginRect;
    // 文字边框范围坐标点
    private RectF mBoundingRect;

    // 字幕限制字数
    private int mLimitLength;
    // 底部margin
    private float mBottomMargin;
    // 字幕轮廓属性
    private boolean mDrawOutline = false;
    /**
     * No outline colour and a width of 0 until set. mDrawOutline decides whether an outline is
     * drawn at all.
     */
    private String mOutlineColor = null;
    private float mOutlineWidth = 0f;
    // 字幕对齐方式
    private int mCationAlignment = 1;
    // 字幕是否加粗
    private boolean mBold = false;
    // 字幕字间距
    private float mLetterSpacing;
    // 字幕行间距
    private float mLineSpacing;

    // 阴影
    private boolean mDrawShadow = false;
    /**
     * The shadow colour and offset stay null until set. Readers of getShadowColor and
     * getShadowOffset must handle null.
     */
    private String mShadowColor;
    private PointF mShadowOffset;
    private float mShadowFeather;

    // 字幕透明度
    private float mOpacity;
    // 字幕背景颜色
    private String mBackgroundColor;

    // 字幕字体
    private String mFontFamily;

    // 字幕字的路径
    private String mFontPath;

    // 字幕color
    private String mTextColor;

    // 字幕是否斜体
    private boolean mItalic;
    // 字幕是否下划线
    private boolean mUnderline;

    /**
     * The corner points saved by setBackBounding. The list is held by reference, not copied.
     */
    private List<PointF> mBackBounding;

    // 字幕附加字段,扩展字段，用于某些特定需求的扩展
    private int mExtraValue;

    // 分类ID
    private String mCategoryUuid;

    /**
     * 文本朗读对应的id
     */
    private long mTextReadId;

    /**
     * 音色对应的id
     */
    private String mToneId;

    /**
     * 字幕朗读音效
     */
    private String mSoundEffectPath;

    /**
     * 是否自动计算时间
     */
    private boolean mAutoDuration = true;

    /**
     * 开关判断动态字幕是否被修改
     */
    private boolean mModifyText = false;

    // 字号的上限
    private float mMaxFontSize = -1;

    /**
     * 动画time参数类型
     */
    private int mAnimationDurationType;
    /**
     * 入场动画time参数类型
     */
    private int mInAnimationDurationType;
    /**
     * 出场动画time参数类型
     */
    private int mOutAnimationDurationType;

    /**
     * 字幕来源
     */
    private int mCaptionAssetType;

    public BaseCaption(String name) {
        super(name);
        // The id is taken from the wall clock in milliseconds, so two captions built in the same
        // millisecond get the same id. Call setCaptionId when a distinct or restored id is needed.
        mCaptionId = System.currentTimeMillis();
    }

    /**
     * 获取朗读文本id
     *
     * @return id
     */
    public long getTextReadId() {
        return mTextReadId;
    }

    /**
     * 设置朗读文本id
     */
    public void setTextReadId(long textReadId) {
        mTextReadId = textReadId;
    }

    /**
     * 获取朗读音色Id
     *
     * @return 音色id
     */
    public String getToneId() {
        return mToneId;
    }

    /**
     * 设置朗读音色id
     */
    public void setToneId(String toneId) {
        mToneId = toneId;
    }

    /**
     * 获取音效放置路径
     *
     * @return 路径
     */
    public String getSoundEffectPath() {
        return mSoundEffectPath;
    }

    /**
     * 获取是否自动计算时间
     *
     * @return true 自动计算 false 不自动计算
     */
    public boolean getAutoDuration() {
        return mAutoDuration;
    }

    /**
     * 设置是否自动计算时间
     *
     * @param autoDuration true 自动计算 false 不自动计算
     */
    public void setAutoDuration(boolean autoDuration) {
        mAutoDuration = autoDuration;
    }

    /**
     * 设置音效存放路径
     *
     * @param soundEffectPath 路径
     */
    public void setSoundEffectPath(String soundEffectPath) {
        mSoundEffectPath = soundEffectPath;
    }

    /**
     * 是复合字幕还是普通字幕
     *
     * @return true--复合字幕 false--普通字幕
     */
    public boolean isCompoundCaption() {
        return mIsCompoundCaption;
    }

    /**
     * 获取复合字幕标识
     *
     * @return 字幕类型
     */
    public int getCompoundCaptionType() {
        return mCompoundCaptionType;
    }

    /**
     * 获取字幕标识
     *
     * @return 字幕标识
     */
    public int getCaptionType() {
        return mCaptionType;
    }

    /**
     * 获取字幕默认字体
     *
     * @return 字体
     */
    public String getFontFamily() {
        return mFontFamily;
    }

    /**
     * 设置字幕默认字体
     *
     * @param fontFamily 所需字体
     */
    public void setFontFamily(String fontFamily) {
        mFontFamily = fontFamily;
    }

    /**
     * 获取字体Id
     *
     * @return 所使用字体的ID
     */
    public String getFontID() {
        return mFontID;
    }

    /**
     * 设置字体ID，为空时使用默认字体ID
     *
     * @param fontID 字体ID
     */
    public void setFontID(String fontID) {
        // A null or empty id, as judged by TextUtil.isEmpty, is stored as DEFAULT_CAPTION_FONT_ID.
        // The field starts at that value too, so getFontID never returns null or an empty string.
        mFontID = TextUtil.isEmpty(fontID) ? DEFAULT_CAPTION_FONT_ID : fontID;
    }

    // 字体ID
    private String mFontID = DEFAULT_CAPTION_FONT_ID;

    /**
     * 获取字体路径
     *
     * @return 字体路径
     */
    public String getFontPath() {
        return mFontPath;
    }

    /**
     * 设置字体路径
     *
     * @param fontPath 字体路径
     */
    public void setFontPath(String fontPath) {
        this.mFontPath = fontPath;
    }

    /**
     * 获取字体颜色
     *
     * @return 字体颜色
     */
    public String getTextColor() {
        return mTextColor;
    }

    /**
     * 设置字体颜色
     *
     * @param textColor 字体颜色
     */
    public void setTextColor(String textColor) {
        mTextColor = textColor;
    }

    /**
     * 获取字幕进入动画资源Id
     *
     * @return 动画ID
     */
    public int getInAnimationId() {
        return mInAnimationId;
    }

    /**
     * 设置字幕进入动画Id
     *
     * @param id 动画ID
     */
    public void setInAnimationId(int id) {
        mInAnimationId = id;
    }

    /**
     * 获取进入动画资源ID
     *
     * @return 动画资源ID
     */
    public String getInAnimationPackageId() {
        return mInAnimationPackageId;
    }

    /**
     * 设置进入动画资源ID
     *
     * @param id 动画资源ID
     */
    public void setInAnimationPackageId(String id) {
        mInAnimationPackageId = id;
    }

    /**
     * 获取字幕进入动画时长
     *
     * @return 时长
     */
    public int getInAnimationDuration() {
        return mInAnimationDuration;
    }

    /**
     * 设置字幕进入动画时长
     *
     * @param duration 时长
     */
    public void setInAnimationDuration(int duration) {
        mInAnimationDuration = duration;
    }

    /**
     * 设置字幕类型
     *
     * @param type 字幕类型
     */
    public void setCaptionType(int type) {
        mCaptionType = type;
    }

    /**
     * 获取字幕分类ID
     *
     * @return 获取字幕分类ID
     */
    public String getCategoryUuid() {
        return mCategoryUuid;
    }

    /**
     * 设置字幕分类ID
     *
     * @param categoryId 字幕分类ID
     */
    public void setCategoryUuid(String categoryId) {
        mCategoryUuid = categoryId;
    }

    /**
     * 获取附加字段
     *
     * @return 附加的信息
     */
    public int getExtraValue() {
        return mExtraValue;
    }

    /**
     * 设置附加信息
     *
     * @param value 需要保存的附加信息
     */
    public void setExtraValue(int value) {
        mExtraValue = value;
    }

    /**
     * 获取用户最初输入的文字
     *
     * @return 用户最初输入的文字
     */
    public String getOriginText() {
        return mOriginText;
    }

    /**
     * 设置字幕原始文字
     *
     * @param originText 字幕原始文字
     */
    public void setOriginText(String originText) {
        mOriginText = originText;
    }

    /**
     * 设置字幕Id
     *
     * @param id 字幕ID
     */
    public void setCaptionId(long id) {
        mCaptionId = id;
    }

    /**
     * 获取字幕Id
     *
     * @return 字幕ID
     */
    public long getCaptionId() {
        return mCaptionId;
    }


    /**
     * 获取字幕Z值
     *
     * @return 字幕Z值
     */
    public abstract float getZValue();

    /**
     * 设置字幕ZValue
     *
     * @param zValue 要设置的字幕Z值
     */
    public abstract void setZValue(float zValue);

    /**
     * 获取字幕锚点
     *
     * @return 锚点
     */
    public abstract PointF getAnchorPoint();

    /**
     * 获取开启 修剪时间 关闭 剪辑时的时长参与开关
     *
     * @return 开关状态
     */
    public abstract boolean getClipAffinityEnabled();

    /**
     * 修剪时间 关闭 剪辑时 开/关 除不参与修剪项之外，其余项时长变化情况
     *
     * @param enabled boolean
     */
    public abstract void setClipAffinityEnabled(boolean enabled);

    /**
     * 获取字幕矩形框四个点的位置信息
     *
     * @return 字幕矩形框四个点坐标
     */
    public abstract List<PointF> getBoundingRectangleVertices();

    /**
     * 获取字幕文字框四个点的位置信息
     *
     * @return 字幕矩形框四个点坐标
     */
    public abstract List<PointF> getCaptionBoundingVertices(int trackId);

    /**
     * 获取字幕文字区域(不包括字幕的轮廓)
     *
     * @return 字幕文字区域
     */
    public abstract RectF getTextBoundingRect();

    /**
     * 平移字幕
     *
     * @param offset 平移偏移
     */
    public abstract void translateCaption(PointF offset);

    /**
     * 以指定点为中心缩放字幕
     *
     * @param scaleRatio  缩放比例
     * @param anchorPoint 缩放中心
     */
    public abstract void scaleCaption(float scaleRatio, PointF anchorPoint);

    /**
     * 旋转字幕
     *
     * @param rotateAngle 旋转角度
     */
    public abstract void rotateCaption(float rotateAngle);

    /**
     * 绕指定点旋转字幕
     *
     * @param rotateAngle 旋转角度
     * @param anchorPoint 旋转中心点
     */
    public abstract void rotateCaption(float rotateAngle, PointF anchorPoint);

    /**
     * 获取平移
     *
     * @return 平移
     */
    public abstract PointF getTranslation();


    /**
     * 设置平移
     *
     * @param translate 平移变换
     */
    public abstract void setTranslation(PointF translate);


    /**
     * 获取X轴缩放
     *
     * @return 缩放比率
     */
    public abstract float getScaleX();

    /**
     * 设置X轴缩放比
     *
     * @param scale 缩放比率
     */
    public abstract void setScaleX(float scale);

    /**
     * 获取Y轴缩放
     *
     * @return 获取Y轴缩放
     */
    public abstract float getScaleY();

    /**
     * 设置Y轴缩放
     *
     * @param scale 缩放比率
     */
    public abstract void setScaleY(float scale);

    /**
     * 获取旋转角度
     *
     * @return 旋转角度
     */
    public abstract float getRotation();

    /**
     * 设置旋转角度
     *
     * @param rotation 旋转角度
     */
    public abstract void setRotation(float rotation);

    /**
     * 设置字体
     *
     * @param fontType 字体类型
     * @param fontName 字体名称
     */
    public abstract void setFontFamily(int fontType, String fontName);

    /**
     * 设置字幕文字
     *
     * @param text 字幕文字
     */
    public void setText(String text) {
        // This changes only the plain text. The per-track map is left as it is, so getText(int)
        // still returns the old compound text.
        mText = text;
    }

    /**
     * 保存复合字幕文字
     *
     * @param trackId     轨道id
     * @param captionText 字幕内容
     */
    public void setText(int trackId, String captionText) {
        // The map is created again if it is null, so put always has a target. An existing entry
        // for the same trackId is overwritten.
        if (mCompoundCaptionTextMap == null) {
            mCompoundCaptionTextMap = new HashMap<>();
        }
        mCompoundCaptionTextMap.put(trackId, captionText);
    }

    /**
     * 保存复合字幕文字
     *
     * @param trackId            轨道id
     * @param captionText        字幕内容
     * @param isChangeOriginText 是否同时保存为原文字
     */
    public void setText(int trackId, String captionText, boolean isChangeOriginText) {
        // The current text is written first and the original second. With isChangeOriginText true,
        // both maps hold the same string, so isChangeOriginal sees no change for this track.
        setText(trackId, captionText);
        if (isChangeOriginText) {
            setOriginalText(trackId, captionText);
        }
    }

    /**
     * 保存复合字幕原文字
     *
     * @param trackId     轨道id
     * @param captionText 原始字幕内容
     */
    public void setOriginalText(int trackId, String captionText) {
        // Same lazy creation as the current-text map. A repeated trackId replaces the earlier
        // original.
        if (mOriginalCompoundCaptionTextMap == null) {
            mOriginalCompoundCaptionTextMap = new HashMap<>();
        }
        mOriginalCompoundCaptionTextMap.put(trackId, captionText);
    }

    /**
     * 获取特定轨道上的复合字幕原文字
     *
     * @param trackId 轨道id
     * @return 特定轨道上的原文字
     */
    public String getOriginalText(int trackId) {
        if (mOriginalCompoundCaptionTextMap == null) {
            // If the map is null, this falls back to the plain caption text. If the map exists but
            // has no entry for the track, it returns "" rather than null.
            return mText;
        }

        String text = mOriginalCompoundCaptionTextMap.get(trackId);
        return text == null ? "" : text;
    }

    /**
     * 获取字幕文字
     *
     * @return 字幕文字
     */
    public String getText() {
        return mText;
    }

    /**
     * 获取复合字幕文字
     *
     * @param trackId 轨道ID
     * @return 轨道上对应的字幕内容
     */
    public String getText(int trackId) {
        if (mCompoundCaptionTextMap == null) {
            // Same rule as getOriginalText: a null map falls back to mText, and a missing track
            // gives "". Since the field is created non-null, mText is ignored here unless the map
            // is null.
            return mText;
        }

        String text = mCompoundCaptionTextMap.get(trackId);
        return text == null ? "" : text;
    }

    /**
     * 包含轨道数目
     *
     * @return 轨道数
     */
    public int getCompoundCaptionTrackCount() {
        // Returns 0 when the map is null, even though getText(int) then still returns mText.
        if (mCompoundCaptionTextMap == null) {
            return 0;
        }
        return mCompoundCaptionTextMap.size();
    }

    /**
     * 是否修改了原文字
     *
     * @return 是否修改
     */
    public boolean isChangeOriginal() {
        // If either map is null, this reports no change, even when the plain text differs from the
        // original text.
        if (mOriginalCompoundCaptionTextMap == null) {
            return false;
        }
        if (mCompoundCaptionTextMap == null) {
            return false;
        }

        // If one map has a track the other lacks, the sizes differ and the text counts as changed
        // before any per-track comparison.
        if (mOriginalCompoundCaptionTextMap.size() != mCompoundCaptionTextMap.size()) {
            return true;
        }
        // Only keys 0 to size-1 are compared, so track ids are expected to run from 0 with no
        // gaps. For example, with keys {0, 2} in both maps, track 2 is never checked and track 1
        // is read as null.
        for (int i = 0; i < getCompoundCaptionTrackCount(); i++) {
            String text = mCompoundCaptionTextMap.get(i);
            String originText = mOriginalCompoundCaptionTextMap.get(i);
            if (!text.equals(originText)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 获取字幕样式ID
     *
     * @return 字幕样式ID
     */
    public String getCaptionStyleId() {
        return mCaptionStyleId;
    }

    /**
     * 设置字幕样式ID
     *
     * @param configId 字幕样式ID
     */
    public void setCaptionStyleId(String configId) {
        mCaptionStyleId = configId;
    }

    /**
     * 获取字幕大小
     *
     * @return 字幕大小
     */
    public float getFontSize() {
        return mFontSize;
    }

    /**
     * 获取动态字幕字号的上限
     *
     * @return 字号上限
     */
    public float getMaxFontSize() {
        return mMaxFontSize;
    }

    /**
     * 设置字号
     *
     * @param fontSize 字体大小
     */
    public void setFontSize(float fontSize) {
        mFontSize = fontSize;
    }

    /**
     * 设置字号的上限值
     *
     * @param maxFontSize 字号上限值
     */
    public void setMaxFontSize(float maxFontSize) {
        // Stored as given. Nothing here clamps mFontSize to this limit, and -1 means it has not
        // been set.
        mMaxFontSize = maxFontSize;
    }

    /**
     * 获取字幕范围坐标
     *
     * @return 字幕 范围坐标
     */
    public RectF getOriginRect() {
        return mOriginRect;
    }

    /**
     * 设置字幕范围界限
     *
     * @param mOriginRect 字幕范围界限
     */
    public void setOriginRect(RectF mOriginRect) {
        // The caller's RectF is kept by reference. Changing it later also changes what
        // getOriginRect returns.
        this.mOriginRect = mOriginRect;
    }


    /**
     * 获取字幕边框范围封装rect
     *
     * @return 字幕边框范围封装rect
     */
    public RectF getBoundingRect() {
        return mBoundingRect;
    }

    /**
     * 设置字幕边框范围封装rect
     *
     * @param rectF 字幕边框范围
     */
    public void setBoundingRect(RectF rectF) {
        // Kept by reference, so the caller and this caption share one RectF.
        mBoundingRect = rectF;
    }

    /**
     * 获取限制字数
     *
     * @return 字数限制
     */
    public int getLimitLength() {
        return mLimitLength;
    }

    /**
     * 设置限制字数
     *
     * @param limitLength 字数限制
     */
    public void setLimitLength(int limitLength) {
        mLimitLength = limitLength;
    }

    /**
     * 获取底部margin
     *
     * @return 底部margin
     */
    public float getBottomMargin() {
        return mBottomMargin;
    }

    /**
     * 设置底部margin
     *
     * @param bottomMargin 底部margin
     */
    public void setBottomMargin(float bottomMargin) {
        mBottomMargin = bottomMargin;
    }

    /**
     * 获取是否勾勒字幕轮廓
     *
     * @return true 勾勒  false 不勾勒
     */
    public boolean isDrawOutline() {
        return mDrawOutline;
    }

    /**
     * 设置是否勾勒轮廓
     *
     * @param drawOutline true 勾勒 false 不勾勒
     */
    public void setDrawOutline(boolean drawOutline) {
        mDrawOutline = drawOutline;
    }

    /**
     * 获取轮廓色彩
     *
     * @return 轮廓色彩
     */
    public String getOutlineColor() {
        return mOutlineColor;
    }

    /**
     * 设置轮廓色彩
     *
     * @param color 色彩
     */
    public void setOutlineColor(String color) {
        mOutlineColor = color;
    }

    /**
     * 获取轮廓宽度
     *
     * @return 轮廓宽度
     */
    public float getOutlineWidth() {
        return mOutlineWidth;
    }

    /**
     * 设置轮廓宽度
     *
     * @param outlineWidth 轮廓宽度
     */
    public void setOutlineWidth(float outlineWidth) {
        mOutlineWidth = outlineWidth;
    }

    /**
     * 获取字幕对齐方式
     *
     * @return 字幕对齐方式
     */
    public int getCationAlignment() {
        return mCationAlignment;
    }

    /**
     * 设置字幕对齐方式
     *
     * @param alignment 对齐方式
     */
    public void setCaptionAlignment(int alignment) {
        // The matching getter is named getCationAlignment. Both read and write mCationAlignment,
        // which starts at 1.
        mCationAlignment = alignment;
    }

    /**
     * 设置字幕是否加粗
     *
     * @param bold true 加粗 false 不加粗
     */
    public void setBold(boolean bold) {
        mBold = bold;
    }

    /**
     * 获取字幕是否加粗
     *
     * @return true 加粗 false 不加粗
     */
    public boolean isBold() {
        return mBold;
    }

    /**
     * 获取字幕字间距
     *
     * @return 字间距距离
     */
    public float getLetterSpacing() {
        return mLetterSpacing;
    }

    /**
     * 设置字幕字间距
     *
     * @param spacing 间距距离
     */
    public void setLetterSpacing(float spacing) {
        mLetterSpacing = spacing;
    }

    /**
     * 获取字幕行间距
     *
     * @return 行间距
     */
    public float getLineSpacing() {
        return mLineSpacing;
    }

    /**
     * 设置字幕行间距
     *
     * @param lineSpacing 行间距
     */
    public void setLineSpacing(float lineSpacing) {
        mLineSpacing = lineSpacing;
    }

    /**
     * 获取是否需要画阴影
     *
     * @return false 不需要添加阴影  true 需要添加阴影
     */
    public boolean isDrawShadow() {
        return mDrawShadow;
    }

    /**
     * 设置是否添加阴影
     *
     * @param drawShadow false 不需要添加阴影  true 需要添加阴影
     */
    public void setDrawShadow(boolean drawShadow) {
        mDrawShadow = drawShadow;
    }

    /**
     * 获取阴影颜色
     *
     * @return 阴影颜色
     */
    public String getShadowColor() {
        return mShadowColor;
    }

    /**
     * 设置阴影颜色
     *
     * @param shadowColor 阴影颜色
     */
    public void setShadowColor(String shadowColor) {
        mShadowColor = shadowColor;
    }

    /**
     * 获取阴影偏移量
     *
     * @return 阴影偏移量
     */
    public PointF getShadowOffset() {
        return mShadowOffset;
    }

    /**
     * 设置阴影偏移量
     *
     * @param offset 阴影偏移量
     */
    public void setShadowOffset(PointF offset) {
        mShadowOffset = offset;
    }


    /**
     * 获取阴影边界模糊度
     *
     * @return 阴影边界模糊度
     */
    public float getShadowFeather() {
        return mShadowFeather;
    }

    /**
     * 设置阴影边界模糊度
     *
     * @param shadowFeather 边界模糊度
     */
    public void setShadowFeather(float shadowFeather) {
        mShadowFeather = shadowFeather;
    }

    /**
     * 获取透明度
     *
     * @return 透明度
     */
    public float getOpacity() {
        return mOpacity;
    }

    /**
     * 设置透明度
     *
     * @param opacity 透明度
     */
    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    /**
     * 获取背景颜色
     *
     * @return 背景颜色
     */
    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * 设置背景颜色
     *
     * @param color 背景颜色
     */
    public void setBackgroundColor(String color) {
        mBackgroundColor = color;
    }

    /**
     * 获取是否斜体
     *
     * @return true 斜体 false 正常
     */
    public boolean isItalic() {
        return mItalic;
    }

    /**
     * 设置字幕是否为斜体
     *
     * @param italic true 斜体 false 正常
     */
    public void setItalic(boolean italic) {
        mItalic = italic;
    }

    /**
     * 获取是否有下划线
     *
     * @return true 有下划线 false 无下划线
     */
    public boolean isUnderline() {
        return mUnderline;
    }

    /**
     * 设置是否有下划线
     *
     * @param underline true 有下划线 false 无下划线
     */
    public void setUnderline(boolean underline) {
        mUnderline = underline;
    }

    /**
     * 获取字幕相对片段开始的时间
     *
     * @return 相对开始时间
     */
    public long getRelativeClipStart() {
        return mRelativeClipStart;
    }

    /**
     * 设置字幕相对片段开始的时间
     *
     * @param relativeClipStart 相对开始时间
     */
    public void setRelativeClipStart(long relativeClipStart) {
        mRelativeClipStart = relativeClipStart;
    }

    /**
     * 获取字幕时长
     *
     * @return 字幕时长
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * 设置字幕时长
     *
     * @param duration 时长
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * 备份translation
     *
     * @param mTranslation 平移
     */
    public void setBackupTranslation(PointF mTranslation) {
        // Only the reference is kept. If the caller moves the same PointF afterwards, the backup
        // moves too.
        this.mBackTranslation = mTranslation;
    }

    /**
     * Returns the PointF given to setBackupTranslation, or null if it was never set.
     */
    public PointF getBackTranslation() {
        return mBackTranslation;
    }


    /**
     * 获取备份的bounding box
     *
     * @return box
     */
    public List<PointF> getBackBounding() {
        return mBackBounding;
    }

    /**
     * 设置bounding box
     *
     * @param backBounding List<PointF>
     */
    public void setBackBounding(List<PointF> backBounding) {
        // The list is stored as given. Adding to it or removing from it afterwards changes the
        // backup.
        mBackBounding = backBounding;
    }

    /**
     * 是否为带副标题的字幕资源
     *
     * @return true 带副标题 false 非带副标题
     */
    public boolean haveSubTitle() {
        return mHaveSubTitle;
    }

    /**
     * 设置是否为带副标题的字幕资源
     *
     * @param isCompoundCaption true 带副标题 false 非带副标题
     */
    public void setHaveSubTitle(boolean isCompoundCaption) {
        // Despite its name, the parameter sets only mHaveSubTitle. mIsCompoundCaption is left
        // unchanged.
        mHaveSubTitle = isCompoundCaption;
    }

    /**
     * Starts at -1 until set.
     */
    public float getDefaultFontSize() {
        return mDefaultFontSize;
    }

    public void setDefaultFontSize(float defaultFontSize) {
        mDefaultFontSize = defaultFontSize;
    }

    /**
     * 判断是否被修改
     *
     * @return boolean
     */
    public boolean isModifyText() {
        return mModifyText;
    }

    /**
     * 设置动态字幕被修改的状态
     *
     * @param modifyText boolean
     */
    public void setModifyText(boolean modifyText) {
        mModifyText = modifyText;
    }

    /**
     * 获取动画开关参数类型
     *
     * @return int
     */
    public int getAnimationDurationType() {
        return mAnimationDurationType;
    }

    /**
     * 动画time开关类型
     *
     * @param animationDurationType type
     */
    public void setAnimationDurationType(int animationDurationType) {
        mAnimationDurationType = animationDurationType;
    }

    /**
     * 获取入场开关参数
     *
     * @return type
     */
    public int getInAnimationDurationType() {
        return mInAnimationDurationType;
    }

    /**
     * 设置入场动画开关参数
     *
     * @param animationDurationType type
     */
    public void setInAnimationDurationType(int animationDurationType) {
        mInAnimationDurationType = animationDurationType;
    }


    /**
     * 获取出场动画开关参数
     *
     * @return type
     */
    public int getOutAnimationDurationType() {
        return mOutAnimationDurationType;
    }

    /**
     * 设置出场动画开关类型
     *
     * @param animationDurationType type
     */
    public void setOutAnimationDurationType(int animationDurationType) {
        mOutAnimationDurationType = animationDurationType;
    }

    @Override
    public String toString() {
        // The output holds the caption text and the current-text map, but not the original-text
        // map or the shadow, spacing and animation fields.
        return "BaseCaption{" +
                "mCaptionStyleId='" + mCaptionStyleId + '\'' +
                ", mBackTranslation=" + mBackTranslation +
                ", mHaveSubTitle=" + mHaveSubTitle +
                ", mOriginText='" + mOriginText + '\'' +
                ", mText='" + mText + '\'' +
                ", mCompoundCaptionTextMap=" + mCompoundCaptionTextMap +
                ", mCaptionId=" + mCaptionId +
                ", mCaptionType=" + mCaptionType +
                ", mLimitLength=" + mLimitLength +
                ", mExtraValue=" + mExtraValue +
                ", mCategoryUuid='" + mCategoryUuid + '\'' +
                ", mBottomMargin=" + mBottomMargin +
                ", mRelativeClipStart=" + mRelativeClipStart +
                ", mDuration=" + mDuration +
                ", mDefaultFontSize=" + mDefaultFontSize +
                ", mBackBounding=" + mBackBounding +
                ", mFontFamily='" + mFontFamily + '\'' +
                ", mFontID='" + mFontID + '\'' +
                ", mTextColor='" + mTextColor + '\'' +
                ", mFontSize=" + mFontSize +
                ", mDrawOutline=" + mDrawOutline +
                ", mOutlineColor='" + mOutlineColor + '\'' +
                ", mOutlineWidth=" + mOutlineWidth +
                ", mCationAlignment=" + mCationAlignment +
                '}';
    }

    /**
     * Defaults to 0 until it is set.
     */
    public int getCaptionAssetType() {
        return mCaptionAssetType;
    }

    public void setCaptionAssetType(int captionAssetType) {
        mCaptionAssetType = captionAssetType;
    }
}
