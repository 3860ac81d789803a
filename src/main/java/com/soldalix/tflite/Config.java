package com.soldalix.tflite;

/**
 * TensorFlow Lite settings of the classifiers.
 */
public final class Config {
    private Config() {
    }

    /**
     * Where a model runs; ClassifierModel picks the delegate by position (1 NNAPI, 2 GPU).
     */
    public enum Device {
        CPU,
        NNAPI,
        GPU
    }
}
