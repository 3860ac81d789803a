// Stand-in for the phone's card widget SDK (com.oplus.cardwidget, not served by any registry): the
// provider through which the launcher and the assistant screen drive an app's cards. Plain
// stand-in: the host calls call(method, widgetCode, extras) with the lifecycle step; the provider
// holds no rows.
package com.oplus.cardwidget.serviceLayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.cardwidget.domain.action.CardWidgetAction;

public abstract class AppCardWidgetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        CardWidgetAction.INSTANCE.init(getContext());
        return true;
    }

    /** The layout (a card layout file name) a card shows. */
    public abstract String getCardLayoutName(String widgetCode);

    /** A card was added by the host. */
    public void onCardCreate(Context context, String widgetCode) {
    }

    /** The host starts showing the card and wants its data. */
    public void subscribed(Context context, String widgetCode) {
    }

    /** The host no longer shows the card. */
    public void unSubscribed(Context context, String widgetCode) {
    }

    /** The card became visible: its data should be posted. */
    public void onResume(Context context, String widgetCode) {
    }

    public void onPause(Context context, String widgetCode) {
    }

    /** The card was removed. */
    public void onDestroy(Context context, String widgetCode) {
    }

    @Override
    public Bundle call(String method, String widgetCode, Bundle extras) {
        Context context = getContext();
        Bundle result = new Bundle();
        switch (method) {
            case "onCardCreate":
                onCardCreate(context, widgetCode);
                break;
            case "subscribed":
                subscribed(context, widgetCode);
                break;
            case "unSubscribed":
                unSubscribed(context, widgetCode);
                break;
            case "onResume":
                onResume(context, widgetCode);
                break;
            case "onPause":
                onPause(context, widgetCode);
                break;
            case "onDestroy":
                onDestroy(context, widgetCode);
                break;
            case "getCardLayoutName":
                result.putString("layoutName", getCardLayoutName(widgetCode));
                break;
            default:
                return super.call(method, widgetCode, extras);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
