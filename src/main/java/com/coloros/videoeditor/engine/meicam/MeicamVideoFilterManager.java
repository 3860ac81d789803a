package com.coloros.videoeditor.engine.meicam;

import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFilterManager;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoClipEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoTransition;

import java.util.HashMap;

/**
 * Meicam video filter manager.
 */
public class MeicamVideoFilterManager implements IVideoFilterManager {
    /**
     * Registered effects and transitions act as templates. Callers only ever receive clones, so
     * the stored instances stay unchanged.
     */
    private HashMap<String, BaseVideoClipEffect> effectClips = new HashMap<>();
    private HashMap<String, BaseTransition> transitions = new HashMap<>();

    public MeicamVideoFilterManager() {
        // All built-in filters and transitions are created with type 1.
        effectClips.put("Color Property", new MeicamVideoClipEffect("Color Property", 1));
        effectClips.put("Vignette", new MeicamVideoClipEffect("Vignette", 1));
        effectClips.put("Sharpen", new MeicamVideoClipEffect("Sharpen", 1));
        effectClips.put("Lut", new MeicamVideoClipEffect("Lut", 1));

        transitions.put("Fade", new MeicamVideoTransition("Fade", 1));
        transitions.put("Dip To White", new MeicamVideoTransition("Dip To White", 1));
        transitions.put("Dip To Black", new MeicamVideoTransition("Dip To Black", 1));
    }

    /**
     * Get meicam filter effect by name.
     *
     * @param effectName Name of the effect.
     * @return BaseVideoClipEffect：Returns the interface class of the video clip effect.
     */
    @Override
    public BaseVideoClipEffect getFilterEffect(String effectName) {
        BaseVideoClipEffect videoClip = effectClips.get(effectName);
        if (videoClip == null) {
            return null;
        } else {
            // The cast holds because only MeicamVideoClipEffect instances are put into
            // effectClips.
            return ((MeicamVideoClipEffect) videoClip).clone();
        }
    }

    /**
     * Get meicam transition effect by name.
     *
     * @param effectName Name of the effect.
     * @return BaseTransition：Returns a copy of the video transition, or null if none is registered.
     */
    @Override
    public BaseTransition getTransition(String effectName) {
        BaseTransition videoTransition = transitions.get(effectName);
        if (videoTransition == null) {
            return null;
        } else {
            return ((MeicamVideoTransition) videoTransition).clone();
        }
    }

    /**
     * Registers a transition under the given name.
     *
     * @param name          Name of the transition.
     * @param isAssetFilter 1 to create the transition with type 1, otherwise it is created with type 0.
     */
    @Override
    public void setFilterValue(String name, int isAssetFilter) {
        MeicamVideoTransition transition;
        // Any value other than 1, including 0 and negatives, yields type 0.
        if (isAssetFilter == 1) {
            transition = new MeicamVideoTransition(name, 1);
        } else {
            transition = new MeicamVideoTransition(name, 0);
        }
        // Replaces an existing entry of the same name, built-in ones included. Later getTransition
        // calls then return copies of the new transition.
        transitions.put(name, transition);
    }
}
