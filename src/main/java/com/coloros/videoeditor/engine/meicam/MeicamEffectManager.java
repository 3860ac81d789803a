package com.coloros.videoeditor.engine.meicam;

import com.coloros.videoeditor.engine.base.interfaces.IEffectManager;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamBackgroundStoryboard;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoClipEffect;

import java.util.HashMap;

/**
 * Meicam effect manager.
 */
public class MeicamEffectManager implements IEffectManager {
    /**
     * Templates keyed by id. Only MeicamVideoClipEffect instances are stored, and the cast in
     * getEffectById relies on that.
     */
    private HashMap<String, BaseVideoClipEffect> effectMap = new HashMap<>();

    public MeicamEffectManager() {
        // "Transform 2D" is the only registered id. It is created with type 1 and strength 1.
        MeicamVideoClipEffect meicamVideoClipEffect = new MeicamVideoClipEffect("Transform 2D", 1);
        meicamVideoClipEffect.setStrength(1);
        effectMap.put("Transform 2D", meicamVideoClipEffect);
    }

    /**
     * Get meicam effect by name.
     *
     * @param name Name of the effect.
     * @return BaseVideoClipEffect：Returns the interface class of the video clip effect.
     */
    @Override
    public BaseVideoClipEffect getEffectByName(String name) {
        // The map is not consulted. Every call builds a fresh effect of type 0, whatever the name.
        return new MeicamVideoClipEffect(name, 0);
    }

    @Override
    public BaseVideoClipEffect createEffect(int position, int kindType, long duration) {
        return new MeicamBackgroundStoryboard().buildDefaultList(position, kindType, duration);
    }

    /**
     * Get a copy of a registered meicam effect by id.
     *
     * @param id Id of the effect.
     * @return BaseVideoClipEffect：Returns the interface class of the video clip effect, or null if none is registered.
     */
    @Override
    public BaseVideoClipEffect getEffectById(String id) {
        BaseVideoClipEffect effect = effectMap.get(id);
        if (effect == null) {
            return null;
        }
        // A clone is returned so callers can change the effect without altering the shared
        // template.
        return ((MeicamVideoClipEffect) effect).clone();
    }

    /**
     * Get meicam effect by name and type.
     *
     * @param name Name of the effect.
     * @param type Type of the effect.
     * @return BaseVideoClipEffect：Returns the interface class of the video clip effect.
     */
    @Override
    public BaseVideoClipEffect getEffectByNameAndType(String name, int type) {
        return new MeicamVideoClipEffect(name, type);
    }
}
