/*
 * Process-wide singleton holding a state code that starts at 1 and that reset restores to 1;
 * checkModel ignores its path.
 */
package com.coloros.videoeditor.detect;

public class STManagerWrapper {

    private int state = 1;

    private STManagerWrapper() {
    }

    public static STManagerWrapper getInstance() {
        return Holder.instance;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call.
     */
    private static class Holder {
        private static STManagerWrapper instance = new STManagerWrapper();
    }

    public int getState() {
        return state;
    }

    public void reset() {
        state = 1;
    }

    public int checkModel(String path) {
        // The model check is stubbed and always reports success.
        return 0;
    }
}
