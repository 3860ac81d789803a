/*
 * Maps an integer clip type to a new drawing view for that clip, and supplies pixel heights for
 * timeline tracks and separators. createClipView builds a fresh IClipViewDraw on each call.
 * isClipViewMatch checks an existing view against a type so the caller can decide whether to keep
 * it. The height helpers convert fixed dp values using the application-wide context.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ScreenUtils;

/**
 * clip view的工厂
 */
public class ClipViewFactory {

    /**
     * 创建插件
     *
     * @param clipType 插件对应的类型
     * @return {@link IClipViewDraw}，类型未知时返回null
     */
    public static IClipViewDraw createClipView(int clipType) {
        IClipViewDraw draw;
        // Each call returns a new instance. Types 3 and 8 share MusicClipView and types 5 and 12
        // share TextClipView, so the view class alone does not identify the type.
        switch (clipType) {
            case 1:
                draw = new VideoClipView();
                break;
            case 2:
                draw = new PictureClipView();
                break;
            case 4:
                draw = new StickerClipView();
                break;
            case 11:
                draw = new FaceStickerClipView();
                break;
            case 3:
            case 8:
                draw = new MusicClipView();
                break;
            case 9:
                draw = new TailClipView();
                break;
            case 5:
            case 12:
                draw = new TextClipView();
                break;

            case 10:
                draw = new FilterClipView();
                break;
            case 6:
                draw = new EffectClipView();
                break;
            case 7:
                draw = new AiTextClipView();
                break;
            // Any type not listed, including 0 and negatives, yields null, so callers must check
            // for null before drawing.
            default:
                draw = null;
                break;
        }
        return draw;
    }

    /**
     * 检查插件类型是否匹配
     *
     * @param view     插件实例
     * @param clipType 指定的插件类型
     * @return true表示插件与类型匹配
     */
    public static boolean isClipViewMatch(IClipViewDraw view, int clipType) {
        // Only VideoClipView and PictureClipView are tied to one type each; a VideoClipView
        // matches type 1 only.
        if (view instanceof VideoClipView && clipType != 1) {
            return false;
        }
        // A PictureClipView matches only type 2. Every other view is reported as matching whatever
        // type is passed, and so is null, because instanceof is false for null.
        return !(view instanceof PictureClipView) || clipType == 2;
    }

    /**
     * 获取轨道高度
     *
     * @param hasTitle 是否有标题
     * @return 轨道高度(像素)
     */
    public static int getTrackHeight(boolean hasTitle) {
        Context ctx = AppUtil.getInstance().getAppGlobal().getContext();
        // A title adds 10 dp: 40 dp with a title and 30 dp without, converted to pixels for the
        // screen density.
        return ScreenUtils.dpToPx(ctx, hasTitle ? 40.0F : 30.0F);
    }

    /**
     * 获取默认的轨道高度
     *
     * @return 返回默认轨道的高度
     */
    public static int getDefaultTrackHeight() {
        return getTrackHeight(false);
    }

    /**
     * 获取扩展之后的轨道高度
     *
     * @return 返回扩展后的轨道高度
     */
    public static int getExpandedTrackHeight() {
        return getTrackHeight(true);
    }

    /**
     * 获取分割线高度
     *
     * @return 返回分割线的高度(像素)
     */
    public static int getSeparatorHeight() {
        // Uses the global application context, so no view is needed to get the 7 dp separator in
        // pixels.
        Context ctx = AppUtil.getInstance().getAppGlobal().getContext();
        return ScreenUtils.dpToPx(ctx, 7.0F);
    }
}
