// Stand-in for the phone's card widget SDK (com.oplus.cardwidget, not served by any registry): reads
// the parts of a card code "type&id&host" (e.g. "64&3&1": card type 64, card id 3, host 1).
package com.oplus.cardwidget.util;

public final class CardDataTranslaterKt {
    private CardDataTranslaterKt() {
    }

    public static int getCardType(String widgetCode) {
        return part(widgetCode, 0);
    }

    public static int getCardId(String widgetCode) {
        return part(widgetCode, 1);
    }

    public static int getHostId(String widgetCode) {
        return part(widgetCode, 2);
    }

    private static int part(String widgetCode, int index) {
        if (widgetCode == null) {
            return -1;
        }
        String[] parts = widgetCode.split("&");
        if (index >= parts.length) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
