package com.coloros.videoeditor.engine.base.data;

import com.coloros.videoeditor.engine.effect.BaseVideoEffect;

/**
 * 转场
 */
public class BaseTransition extends BaseVideoEffect {
    /**
     * 打包的fx
     */
    public static final int TYPE_PACKAGED_FX = 0;
    /**
     * 内置fx
     */
    public static final int TYPE_BUILT_IN_FX = 1;

    /**
     * Starts at 0 until setTransitionId is called. The constructor does not derive it from the
     * key.
     */
    private long mTransitionId = 0;

    /**
     * 转场构造
     *
     * @param key id
     */
    public BaseTransition(String key) {
        // The key is passed unchanged to BaseVideoEffect.
        super(key);
    }

    /**
     * 获取转场Id
     *
     * @return 转场ID
     */
    public long getTransitionId() {
        return mTransitionId;
    }

    /**
     * 设置转场ID
     *
     * @param id 转场ID
     */
    public void setTransitionId(long id) {
        mTransitionId = id;
    }
}
