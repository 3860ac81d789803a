/*
 * Holds the classifiers' TensorFlow Lite choices. The private constructor leaves only the nested
 * Device enum in use.
 */
package com.soldalix.tflite;

/**
 * TensorFlow Lite settings of the classifiers.
 */
public final class Config {
    private Config() {
    }

    /**
     * Where a model runs; ClassifierModel picks the delegate from it.
     */
    public enum Device {
        CPU,
        NNAPI,
        GPU
    }
}
