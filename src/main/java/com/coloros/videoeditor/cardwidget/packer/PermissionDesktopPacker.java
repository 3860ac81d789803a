/*
 * Fills the permission card with a single tip built from a format string and the app name
 * resource.
 */
package com.coloros.videoeditor.cardwidget.packer;

import androidx.annotation.NonNull;

import com.coloros.videoeditor.cardwidget.data.PermissionCardData;
import com.coloros.videoeditor.main.R;
import com.oplus.smartenginehelper.dsl.DSLCoder;

public class PermissionDesktopPacker extends BaseSoloopDesktopPacker<PermissionCardData> {

    public PermissionDesktopPacker(PermissionCardData cardData, int cardId, int cardType, int cardHostId) {
        super(cardData, cardId, cardType, cardHostId);
    }

    @Override
    public boolean onPack(@NonNull DSLCoder dslCoder) {
        // The app name string is formatted into the tip. Card data and ids are not used, so an
        // empty PermissionCardData is enough.
        String permissionTip = getContext().getString(R.string.soloop_desktop_card_tip_use,
                getContext().getString(R.string.app_name_new));
        dslCoder.setTextViewText("no_permission_tip", permissionTip);
        return true;
    }
}
