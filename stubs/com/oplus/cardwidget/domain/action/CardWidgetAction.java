// Stand-in for the phone's card widget SDK (com.oplus.cardwidget, not served by any registry): the
// commands an app posts to the card host. Plain stand-in: there is no host, so it keeps the last
// pack and layout posted for each card code.
package com.oplus.cardwidget.domain.action;

import android.content.Context;

import com.oplus.cardwidget.domain.pack.BaseDataPack;

import java.util.HashMap;
import java.util.Map;

public final class CardWidgetAction {
    public static final CardWidgetAction INSTANCE = new CardWidgetAction();

    private final Map<String, BaseDataPack> packs = new HashMap<>();
    private final Map<String, String> layouts = new HashMap<>();
    private Context context;

    private CardWidgetAction() {
    }

    public synchronized void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public synchronized Context getContext() {
        return context;
    }

    /** Updates the data of the card widgetCode. */
    public synchronized void postUpdateCommand(BaseDataPack pack, String widgetCode) {
        packs.put(widgetCode, pack);
    }

    /** Switches the card widgetCode to another layout. */
    public synchronized void switchLayoutCommand(String widgetCode, String layoutName) {
        layouts.put(widgetCode, layoutName);
    }

    /** Switches the card widgetCode to layoutName and updates its data. */
    public synchronized void postUpdateCommand(BaseDataPack pack, String widgetCode, String layoutName) {
        layouts.put(widgetCode, layoutName);
        packs.put(widgetCode, pack);
    }
}
