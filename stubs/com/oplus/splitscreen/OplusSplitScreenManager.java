// Stand-in for the phone maker's system split-screen manager (not served by any registry). It hands each
// state change to the observers registered in this process; there is no system service behind it.
package com.oplus.splitscreen;

import android.os.Bundle;

import com.oplus.app.OplusSplitScreenObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OplusSplitScreenManager {
    private static final OplusSplitScreenManager INSTANCE = new OplusSplitScreenManager();

    private final List<OplusSplitScreenObserver> observers = new CopyOnWriteArrayList<>();

    public static OplusSplitScreenManager getInstance() {
        return INSTANCE;
    }

    public boolean registerSplitScreenObserver(OplusSplitScreenObserver observer) {
        return observer != null && !observers.contains(observer) && observers.add(observer);
    }

    public boolean unregisterSplitScreenObserver(OplusSplitScreenObserver observer) {
        return observers.remove(observer);
    }

    /**
     * Sends the event to every registered observer; the flag (notify remote observers too) has no
     * other process to reach here.
     */
    public void notifySplitScreenStateChanged(String event, Bundle bundle, boolean broadcast) {
        for (OplusSplitScreenObserver observer : observers) {
            observer.onStateChanged(event, bundle);
        }
    }
}
