package com.coloros.videoeditor.gallery;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.data.WrapperMediaItem;

import java.util.HashMap;

/**
 * 保存 取出素材管理器中用户上次选择/上次选择的分类 信息.
 */
public class MaterialAutoPositionHelper {
    /**
     * In-app and third-party visits keep separate slots. The maps are static, held only in memory
     * for the life of the process, and unsynchronized.
     */
    private static final String POSITION_KEY_APP = "position_app";
    private static final String POSITION_KEY_THIRD_CALL = "position_third_call";
    private static final HashMap<String, WrapperMediaItem> lastPositionItems = new HashMap<>();

    private static final HashMap<String, Integer> lastPositionTabIndexes = new HashMap<>();

    /**
     * Return the position of last tab that user took.
     *
     * @param isThirdPartyVisit whether is from third call
     * @return the position
     */
    public static int getLastPositionTabIndex(boolean isThirdPartyVisit) {
        // Defaults to tab 0 when nothing has been saved for that kind of visit.
        Integer last = lastPositionTabIndexes.get(isThirdPartyVisit ? POSITION_KEY_THIRD_CALL :
                POSITION_KEY_APP);
        if (last != null) {
            return last;
        }

        return 0;
    }

    /**
     * Return the last item that user took.
     *
     * @param isThirdPartyVisit whether is from third call
     * @return the media item
     */
    public static WrapperMediaItem getLastPositionItem(boolean isThirdPartyVisit) {
        // Returns null when nothing has been saved for that kind of visit.
        return lastPositionItems.get(isThirdPartyVisit ? POSITION_KEY_THIRD_CALL :
                POSITION_KEY_APP);
    }


    /**
     * Saves the position of tab that user took.
     *
     * @param isThirdPartyVisit whether is from third call
     * @param position          index of the selected tab
     */
    public static void setLastPositionTabIndex(boolean isThirdPartyVisit, int position) {
        Debugger.logDebug("MaterialAutoPositionHelper", "setLastPositionTabIndex," +
                "isThirdCall:" + isThirdPartyVisit + ", tabIndex:" + position);
        lastPositionTabIndexes.put(isThirdPartyVisit ? POSITION_KEY_THIRD_CALL : POSITION_KEY_APP,
                position);
    }

    /**
     * Saves the last item that user took.
     *
     * @param isThirdPartyVisit whether is from third call
     * @param wrapperMediaItem  item that user took
     */
    public static void setLastPositionItem(boolean isThirdPartyVisit, WrapperMediaItem
            wrapperMediaItem) {
        Debugger.logDebug("MaterialAutoPositionHelper", "setLastPositionItem," +
                "isThirdCall:" + isThirdPartyVisit + ", wrapperMediaItem:" + (wrapperMediaItem ==
                null));
        // A null item is ignored and the previous item stays, so a slot can never be cleared.
        if (wrapperMediaItem != null) {
            lastPositionItems.put(isThirdPartyVisit ? POSITION_KEY_THIRD_CALL : POSITION_KEY_APP,
                    wrapperMediaItem);
        }
    }
}
