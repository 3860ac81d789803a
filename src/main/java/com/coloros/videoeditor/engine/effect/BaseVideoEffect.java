package com.coloros.videoeditor.engine.effect;

/**
 * the base video fx.
 */
public abstract class BaseVideoEffect {

    protected String mName;

    /**
     * The name is stored as given, with no check for null or empty.
     */
    public BaseVideoEffect(String name) {
        mName = name;
    }

    /**
     * Get effect name.
     *
     * @return the name
     */
    public String getName() {
        return mName;
    }

    /**
     * Set effect name.
     *
     * @param name effect name
     * @return the name
     */
    public String setName(String name) {
        // Returns the name just set, not the previous one.
        mName = name;
        return mName;
    }

    /**
     * Seek to.
     *
     * @param time the time
     */
    public void seekTo(long time) {
    }
}
