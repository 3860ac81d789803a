/*
 * Reads a caption definition from template JSON, installs its font and caption style package, then
 * adds one caption to the timeline. The caption's position, size and input length limit come from
 * that definition. onInstallEffects must run before applyTo, because it fills captionStyleId,
 * which applyTo passes to the timeline and also uses to decide whether to set a font size. applyTo
 * returns early on empty text, an invalid in/out range or a null result from the timeline. The
 * horizontal position adds half the measured text width to a ratio of the timeline width; the
 * vertical position is a ratio of the timeline height.
 */
package com.coloros.videoeditor.template.strategy;

import android.graphics.PointF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.params.CaptionParams;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.util.CaptionUtils;
import com.google.gson.annotations.SerializedName;

/**
 * 封装模板的字幕操作。
 */
public class CaptionStrategy extends TemplateStrategy {

    private final static String TAG = "CaptionStrategy";

    /**
     * These are the keys of the template JSON object, each used by the SerializedName of the field
     * it names.
     */
    private final static String PARAM_CONTENT = "content";
    private final static String PARAM_FONT_SIZE = "size";
    private final static String PARAM_STYLE_NAME = "styleName";
    private final static String PARAM_IN_TIME = "in";
    private final static String PARAM_OUT_TIME = "out";
    private final static String PARAM_TRANS_X_RATIO = "trans_x_ratio";
    private final static String PARAM_TRANS_Y_RATIO = "trans_y_ratio";
    private final static String PARAM_COMPOUND_CATION_INDEX = "compoundCaptionIndex";
    private final static String PARAM_FONT_NAME = "fontName";
    private final static String PARAM_LIMIT_LENGTH = "limitLength";
    /**
     * A styleName containing this marker selects the compound caption path, both when installing
     * and when adding to the timeline.
     */
    private final static String STRING_COMPOUNDCAPTION =".compoundcaption";

    @SerializedName(value = PARAM_CONTENT)
    protected String content;
    /**
     * This value is converted from dp when passed to setFontSize, but it is used unconverted as
     * the paint text size when the width for the X position is measured.
     */
    @SerializedName(value = PARAM_FONT_SIZE)
    protected float fontSize;

    @SerializedName(value = PARAM_STYLE_NAME)
    protected String styleName;

    /**
     * Both times default to 0, which fails isTimeRangeValid, so a definition without an out value
     * adds no caption.
     */
    @SerializedName(value = PARAM_IN_TIME)
    protected long inTime = 0;

    @SerializedName(value = PARAM_OUT_TIME)
    protected long outTime = 0;

    /**
     * These are fractions of the timeline width and height; a value of 0 leaves only the
     * half-text-width term for X, and 0 for Y.
     */
    @SerializedName(value = PARAM_TRANS_X_RATIO)
    protected float transXRatio = 0;

    @SerializedName(value = PARAM_TRANS_Y_RATIO)
    protected float transYRatio = 0;

    @SerializedName(value = PARAM_COMPOUND_CATION_INDEX)
    protected int compoundCaptionIndex = 0;

    /**
     * 字幕字体文件名。
     */
    @SerializedName(value = PARAM_FONT_NAME)
    protected String fontName;

    /**
     * Filled by onInstallEffects from the id that installAsset writes; it stays null before that,
     * or when styleName is empty.
     */
    private String captionStyleId;
    /**
     * 输入框限定长度
     */
    @SerializedName(value = PARAM_LIMIT_LENGTH)
    protected int limitLength;

    /**
     * Returns the installed style id, so it is null before onInstallEffects has run.
     */
    @Override
    public String getId() {
        return captionStyleId;
    }

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity templateEntity) {
        // getContent turns a null content into an empty string, which then fails this check.
        String content = getContent();
        if (TextUtils.isEmpty(content)) {
            Debugger.logError("caption", "content is null, return");
            return;
        }

        if (!isTimeRangeValid()) {
            Debugger.logError("caption", "in/out is illegal:" + inTime + "," + outTime);
            return;
        }

        // Asks the timeline for a free caption or sticker layer starting at inTime and lasting
        // outTime minus inTime; for example, 1000 to 4000 gives 3000.
        float maxZValue = timeline.getCanAddCaptionOrStickerTrackIndex(inTime, outTime - inTime);
        BaseCaption resultCaptionAdapter = null;

        // Compound captions use compoundCaptionIndex; plain ones are built through CaptionParams.
        // Both take the current time in milliseconds as the subtitle id and the layer value found
        // above.
        if (!TextUtils.isEmpty(styleName) && styleName.contains(STRING_COMPOUNDCAPTION)) {
            resultCaptionAdapter = timeline.appendCompoundCaption(compoundCaptionIndex, content,
                    inTime, outTime, captionStyleId, 2,
                    System.currentTimeMillis(), maxZValue, 0);
        } else {
            CaptionParams data = new CaptionParams(inTime, outTime);
            data.withText(content).withInTime(inTime).withOutTime(outTime);
            data.withCaptionStyleId(captionStyleId).withCaptionType(2);
            data.withSubtitleId(System.currentTimeMillis()).withZValue(maxZValue);
            data.withFontFamily("").withFontId("").withTextColor("");
            resultCaptionAdapter = timeline.appendCaption(data);
        }

        if (resultCaptionAdapter == null) {
            Debugger.logError(TAG, "applyTo appendCaption result null");
            return;
        }
        // Limit, position and size are set on the caption object the timeline returned, after it
        // has been added.
        resultCaptionAdapter.setLimitLength(limitLength);
        PointF position = new PointF(calcTranslationX(timeline), calcTranslationY(timeline));
        resultCaptionAdapter.setTranslation(position);

        // Font size is set only when a style id exists, converting the dp value to pixels with the
        // application context.
        if (!TextUtils.isEmpty(captionStyleId)) {
            resultCaptionAdapter.setFontSize(ScreenUtils.dpToPx(BaseApplication.getInstance().getContext(), fontSize));
        }

        resultCaptionAdapter.setIsFromAiTemplate(true);
    }

    /**
     * Reads the field directly, so null content measures as empty without changing the field. For
     * example, text 200 px wide on a timeline 1080 wide with transXRatio 0.1 gives 200 * 0.5 + 108
     * = 208.
     */
    protected float calcTranslationX(ITimeline timeline) {
        String content = this.content;
        if (content == null) {
            content = "";
        }
        return measureTextWidth(content) * 0.5f + timeline.getWidth() * transXRatio;
    }

    /**
     * Returns the width of the widest line after splitting on newlines and skipping empty lines;
     * for "ab\n\nabcd", the width of "abcd" wins. Text made only of empty lines yields 0.
     */
    protected float measureTextWidth(String content) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize);
        String[] fragments = content.split("\n");
        float max = 0f;
        for (String fragment : fragments) {
            if (TextUtils.isEmpty(fragment)) {
                continue;
            }
            float width = paint.measureText(fragment);
            max = Math.max(width, max);
        }
        return max;
    }

    protected float calcTranslationY(ITimeline timeline) {
        return timeline.getHeight() * transYRatio;
    }

    /**
     * The font and style installs are independent: a missing fontName still lets the style
     * install, and each missing name only logs a warning. Both paths are resolved against the
     * template entity through resolveFilePath.
     */
    @Override
    protected void onInstallEffects(TemplateEntity templateEntity, IAssetManager assetManager) {
        if (!TextUtils.isEmpty(fontName)) {
            String fontPath = resolveFilePath(templateEntity, fontName);
            String registerResult = assetManager.registerFontByFilePath(fontPath);
            Debugger.logDebug(TAG, "onInstallEffects: " + registerResult);
        } else {
            Debugger.logWarn(TAG, "onInstallEffects: fontName is null");
        }

        if (!TextUtils.isEmpty(styleName)) {
            String captionPath = resolveFilePath(templateEntity, styleName);
            StringBuilder id = new StringBuilder();
            int installRetCode;
            if (styleName.contains(STRING_COMPOUNDCAPTION)) {
                // Compound styles pass a fixed 7 as the third argument; other styles pass the
                // value CaptionUtils.getCaptionSdkVersion reads from the caption file.
                installRetCode = assetManager.installAsset(captionPath, null, 7, id);
            } else {
                int captionSdkVersion = CaptionUtils.getCaptionSdkVersion(captionPath);
                installRetCode = assetManager.installAsset(captionPath, null, captionSdkVersion, id);
            }
            // The id is stored whatever installRetCode says, and that code is only logged.
            captionStyleId = id.toString();
            Debugger.logDebug(TAG, "onInstallEffects: " + installRetCode + ", cpationStyleId:" + captionStyleId);
        } else {
            Debugger.logWarn(TAG, "onInstallEffects: styleName is null");
        }
    }

    /**
     * Requires a non-negative start and a strictly later end: in=0, out=0 fails, while in=0,
     * out=3000 passes.
     */
    protected boolean isTimeRangeValid() {
        return inTime >= 0 && outTime > inTime;
    }

    protected String getContent() {
        if (content == null) {
            content = "";
        }
        return content;
    }

    @Override
    public String getStrategyName() {
        return TAG;
    }

    @Override
    public boolean isSticker() {
        return true;
    }
}
