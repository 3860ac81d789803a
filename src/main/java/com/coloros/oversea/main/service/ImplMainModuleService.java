/*
 * Supplies the overseas titles for the main page's material page, template, effect, font and
 * sticker entries, the theme template and the music tab. Each method resolves one string resource
 * through the caller's Context and holds no state, so the text follows that context's current
 * resources. The music tab uses preview_tab_music rather than an oversea-prefixed string.
 */
package com.coloros.oversea.main.service;

import android.content.Context;

import com.coloros.common.service.IMainModuleService;
import com.coloros.videoeditor.main.R;

/**
 * 主页面模块接口的海外实现。
 */
public class ImplMainModuleService implements IMainModuleService {

    @Override
    public String getMaterialPageTitle(Context context) {
        return context.getString(R.string.oversea_material_page_title);
    }

    @Override
    public String getMainPageTemplateTitle(Context context) {
        return context.getString(R.string.oversea_main_page_template);
    }

    @Override
    public String getMainPageEffectTitle(Context context) {
        return context.getString(R.string.oversea_main_page_effect);
    }

    @Override
    public String getMainPageFontTitle(Context context) {
        return context.getString(R.string.oversea_main_page_font);
    }

    @Override
    public String getMainPageStickerTitle(Context context) {
        return context.getString(R.string.oversea_main_page_sticker);
    }

    @Override
    public String getThemeTemplateTitle(Context context) {
        return context.getString(R.string.oversea_theme_template);
    }

    @Override
    public String getMusicTabTitle(Context context) {
        return context.getString(R.string.preview_tab_music);
    }

}
