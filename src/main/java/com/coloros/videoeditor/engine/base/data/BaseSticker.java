package com.coloros.videoeditor.engine.base.data;

import android.graphics.PointF;

import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;

import java.util.List;

/**
 * 贴纸基类
 */
public abstract class BaseSticker extends BaseVideoTimelineEffect {

    /**
     * Same value as BaseCaption.DEFAULT_SCALE, but a separate constant. Changing one does not
     * change the other.
     */
    public static final float DEFAULT_SCALE = 1.0f;

    private long mStickerId = 0;
    /**
     * A word-count limit stored without validation. It defaults to 0.
     */
    private int mLimitLength;
    private String mPreviewUrl;
    /**
     * The anchor stays null until setAnchor is called, and the given PointF is kept by reference.
     */
    private PointF mAnchor;

    public BaseSticker(String key) {
        super(key);
        // Like BaseCaption, the id comes from the clock in milliseconds. Stickers made in the same
        // millisecond share an id unless setStickerId overrides it.
        mStickerId = System.currentTimeMillis();
    }

    /**
     * 获取附加对象
     *
     * @param key 键
     * @return 键对应的附加对象
     */
    @Override
    public abstract Object getAttachment(String key);

    /**
     * 设置附加对象
     *
     * @param key 键
     * @param obj 附加对象
     */
    @Override
    public abstract void setAttachment(String key, Object obj);

    /**
     * 设置StickerId
     *
     * @param stickerId 贴纸的ID
     */
    public void setStickerId(long stickerId) {
        mStickerId = stickerId;
    }

    /**
     * 获取StickerId
     *
     * @return 返回对应与贴纸的ID
     */
    public long getStickerId() {
        return mStickerId;
    }

    /**
     * 获取Zvalue
     *
     * @return 获取Z值
     */
    public abstract float getZValue();

    /**
     * 设置Z值
     *
     * @param zValue 要设置的Z值
     */
    public abstract void setZValue(float zValue);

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
     * 获取贴纸矩形框四个点的位置信息
     *
     * @return 贴纸矩形框四个点坐标
     */
    public abstract List<PointF> getBoundingRectangleVertices();

    /**
     * 获取预览图
     *
     * @return 预览图
     */
    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    /**
     * 设置预览图
     *
     * @param previewImage 预览图
     */
    public void setPreviewUrl(String previewImage) {
        mPreviewUrl = previewImage;
    }

    /**
     * 移动贴纸
     *
     * @param offset 偏移量
     */
    public abstract void translateStcker(PointF offset);

    /**
     * 缩放贴纸
     *
     * @param scale    缩放比例
     * @param centerPt 缩放中心坐标
     */
    public abstract void scaleSticker(float scale, PointF centerPt);

    /**
     * 旋转贴纸
     *
     * @param angle    旋转角度
     * @param centerPt 旋转中心坐标
     */
    public abstract void rotateSticker(float angle, PointF centerPt);

    /**
     * 获取旋转角度
     *
     * @return 旋转角度
     */
    public abstract float getRotation();

    /**
     * 设置旋转角度
     *
     * @param rotation 设置旋转角度
     */
    public abstract void setRotation(float rotation);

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
     * 获取锚点
     *
     * @return 锚点
     */
    public PointF getAnchor() {
        return mAnchor;
    }

    /**
     * 设置锚点坐标
     *
     * @param anchor 锚点坐标
     */
    public void setAnchor(PointF anchor) {
        // Only the reference is stored. Later changes to the caller's PointF show up in getAnchor.
        mAnchor = anchor;
    }

    /**
     * 设置缩放
     *
     * @param scale 缩放比例
     */
    public abstract void setScale(float scale);

    /**
     * 获取缩放
     *
     * @return 缩放比例
     */
    public abstract float getScale();

    /**
     * 获取开启 修剪时间 关闭 剪辑时的时长参与开关
     *
     * @return boolean
     */
    public abstract boolean getClipAffinityEnabled();

    /**
     * 修剪时间 关闭 剪辑时 开/关 除不参与修剪项之外，其余项时长变化情况
     *
     * @param enabled boolean
     */
    public abstract void setClipAffinityEnabled(boolean enabled);

    @Override
    public String toString() {
        // mTrackIndex, mInTime and mOutTime are inherited fields. Changing them in the base class
        // changes this output.
        return "BaseSticker {" +
                "mPreviewUrl:" + mPreviewUrl +
                ", mTrackIndex:" + mTrackIndex +
                ", mInTime:" + mInTime +
                ", mOutTime:" + mOutTime +
                '}';
    }
}
