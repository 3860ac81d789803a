/*
 * Turns Android typed-array resources into lists of menu item objects. Each builder reads its
 * array resources through loadResourceIds, which resolves every entry to a resource id. It then
 * pairs the arrays by position and creates one item per index, up to the length of the shortest
 * array, so surplus entries in longer arrays are dropped. The text builder also resolves each text
 * id to a string while it builds. No state is kept between calls, and every call returns a new
 * list.
 */
package com.coloros.videoeditor.editor.data;

import android.content.Context;
import android.content.res.TypedArray;

import com.coloros.common.utils.Debugger;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoEditor模块菜单数据工具类
 *
 */
public class MenuDataUtils {

    /**
     * 加载资源文件的数据Id
     */
    public static int[] loadResourceIds(Context context, int resId) {
        // resId must name an array resource; otherwise the Resources lookup throws before any
        // array is allocated.
        TypedArray obtainIcons = context.getResources().obtainTypedArray(resId);
        int lengthIcons = obtainIcons.length();
        int[] resultIds = new int[lengthIcons];
        for (int index = 0; index < lengthIcons; index++) {
            // An entry that is not a resource reference yields the default 0, so the result has
            // the same length as the typed array even when some ids are 0.
            resultIds[index] = obtainIcons.getResourceId(index, 0);
        }
        // The TypedArray goes back to the system here, so every read must come before this call.
        obtainIcons.recycle();
        return resultIds;
    }


    /**
     * 创建icontext的数据列表
     */
    public static List<IconTextMenuData> createIconTextMenus(Context context,
                                                             int menuIconsId, int menuTextsId,
                                                             int itemLayoutId) {
        ArrayList<IconTextMenuData> menus = new ArrayList<>();
        int iconTextIdRes[] = loadResourceIds(context, menuIconsId);
        int menuTxtIdRes[] = loadResourceIds(context, menuTextsId);
        int layoutIdRes[] = loadResourceIds(context, itemLayoutId);
        // For example, 5 icons, 4 texts and 6 layouts give menuCnt 4; the fifth icon and the last
        // two layouts are ignored. An empty array makes the result empty.
        int menuCnt = Math.min(Math.min(iconTextIdRes.length, menuTxtIdRes.length), layoutIdRes.length);
        for (int index = 0; index < menuCnt; index++) {
            final IconTextMenuData menu = new IconTextMenuData(iconTextIdRes[index],
                    menuTxtIdRes[index], layoutIdRes[index]);
            menus.add(menu);

        }

        return menus;
    }

    /**
     * 创建icontext的数据列表，带上text.
     *
     * @param context     上下文
     * @param menuIconsId 图标id列表
     * @param menuTextsId text的id列表
     */
    public static ArrayList<IconTextMenuData> createIconTextMenusWithText(Context context,
                                                                          int menuIconsId, int menuTextsId) {
        ArrayList<IconTextMenuData> menus = new ArrayList<>();
        int iconTextIdRes[] = loadResourceIds(context, menuIconsId);
        int menuTxtIdRes[] = loadResourceIds(context, menuTextsId);
        int menuCnt = Math.min(iconTextIdRes.length, menuTxtIdRes.length);
        for (int index = 0; index < menuCnt; index++) {
            // Unlike createIconTextMenus, this constructor takes the position index first and
            // takes no layout id.
            IconTextMenuData menu = new IconTextMenuData(index,
                    iconTextIdRes[index], menuTxtIdRes[index]);
            // A failed string lookup, for example a text id of 0, is only logged, and the item is
            // still added without this text set.
            try {
                menu.setText(context.getResources().getString(menuTxtIdRes[index]));
            } catch (Exception e) {
                Debugger.e("MenuDataUtils", e.toString());
            }
            menus.add(menu);
        }

        return menus;
    }


    /**
     * 创建混合模式的数据列表
     */
    public static ArrayList<BlendModeMenuData> createBlendModeMenus(Context context,
                                                                    int menuIconsId, int menuTextsId,
                                                                    int blendModeItemLayoutId, int[] blendModeSources) {
        ArrayList<BlendModeMenuData> menus = new ArrayList<>();
        int iconModeBlendIdRes[] = loadResourceIds(context, menuIconsId);
        int menuTxtIdRes[] = loadResourceIds(context, menuTextsId);
        int itemLayoutBlendIdRes[] = loadResourceIds(context, blendModeItemLayoutId);
        // The caller's blendModeSources array also limits the count: 3 icons, texts and layouts
        // with 2 sources give 2 items.
        int menuCnt = Math.min(Math.min(Math.min(iconModeBlendIdRes.length, menuTxtIdRes.length),
                itemLayoutBlendIdRes.length), blendModeSources.length);
        for (int index = 0; index < menuCnt; index++) {
            final BlendModeMenuData menu = new BlendModeMenuData(iconModeBlendIdRes[index],
                    menuTxtIdRes[index], itemLayoutBlendIdRes[index], blendModeSources[index]);
            menus.add(menu);

        }

        return menus;
    }
}
