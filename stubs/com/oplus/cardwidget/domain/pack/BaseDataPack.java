// Stand-in for the phone's card widget SDK (com.oplus.cardwidget, not served by any registry): the
// data of one card update. The host asks the pack to write the card's views into a DSLCoder.
package com.oplus.cardwidget.domain.pack;

import android.content.Context;

import com.oplus.cardwidget.domain.action.CardWidgetAction;
import com.oplus.smartenginehelper.dsl.DSLCoder;

public abstract class BaseDataPack {

    /** Writes the card's view values into coder; false when there is nothing to show. */
    public abstract boolean onPack(DSLCoder coder);

    /** The application context of the card provider. */
    public Context getContext() {
        return CardWidgetAction.INSTANCE.getContext();
    }
}
