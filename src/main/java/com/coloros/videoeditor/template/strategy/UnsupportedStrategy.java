/*
 * Handles template entries with no supported effect. Both overrides are empty, so such entries are
 * parsed and applied without installing assets or changing the timeline.
 */
package com.coloros.videoeditor.template.strategy;

import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;

/**
 * 模板中暂时不支持的策略
 */
public class UnsupportedStrategy extends TemplateStrategy {

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity templateEntity) {

    }

    @Override
    public void onInstallEffects(TemplateEntity templateEntity, IAssetManager assetManager) {

    }
}
