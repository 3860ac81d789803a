/*
 * Lists the title getters a main-module implementation must provide, plus default tab-name methods
 * that each forward to one of them.
 */
package com.coloros.common.service;

import android.content.Context;

/**
 * What the main module offers other modules: the titles of the material library and its tabs.
 * An empty title means the caller keeps its own default.
 */
public interface IMainModuleService {
    String getMaterialPageTitle(Context context);

    String getMainPageTemplateTitle(Context context);

    String getMainPageEffectTitle(Context context);

    String getMainPageFontTitle(Context context);

    String getMainPageStickerTitle(Context context);

    String getThemeTemplateTitle(Context context);

    String getMusicTabTitle(Context context);

    // The material library reads the titles under its tab names.

    default String getLibraryTitle(Context context) {
        // These defaults only forward; an implementation overrides the seven abstract getters, and
        // the tab names follow them.
        return getMaterialPageTitle(context);
    }

    default String getTemplateTabName(Context context) {
        return getMainPageTemplateTitle(context);
    }

    default String getEffectTabName(Context context) {
        return getMainPageEffectTitle(context);
    }

    default String getFontTabName(Context context) {
        return getMainPageFontTitle(context);
    }

    default String getStickerTabName(Context context) {
        return getMainPageStickerTitle(context);
    }

    /**
     * The AI template tab takes the theme template title, a pairing the names alone don't suggest.
     */
    default String getAiTemplateTabName(Context context) {
        return getThemeTemplateTitle(context);
    }

    /**
     * Overriding one of these defaults on its own would make it differ from the getter it forwards
     * to, for callers that use the other name.
     */
    default String getMusicTabName(Context context) {
        return getMusicTabTitle(context);
    }
}
