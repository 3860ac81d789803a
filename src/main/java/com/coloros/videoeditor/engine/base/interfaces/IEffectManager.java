/*
 * Contract that creates clip effects from an effect type, a type and a duration, and finds
 * existing ones by name, by name and type, or by id.
 */
package com.coloros.videoeditor.engine.base.interfaces;

import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;

public interface IEffectManager {
    BaseVideoClipEffect createEffect(int effectType, int type, long duration);

    BaseVideoClipEffect getEffectByNameAndType(String effectName, int type);

    BaseVideoClipEffect getEffectByName(String fxName);

    BaseVideoClipEffect getEffectById(String id);
}
