// Stand-in for com.oppo.hypnus.HypnusManager, the phone's performance-hint system service (part of
// the maker's system framework, served by no registry). A plain stand-in: no such service here,
// so actions are accepted and do nothing.
package com.oppo.hypnus;

public final class HypnusManager {
    private static final HypnusManager INSTANCE = new HypnusManager();

    private HypnusManager() {
    }

    public static HypnusManager getHypnusManager() {
        return INSTANCE;
    }

    /**
     * Asks for a performance action (for example a CPU boost) for hint milliseconds.
     */
    public void hypnusSetSignatureAction(int action, int hint, String signature) {
    }
}
