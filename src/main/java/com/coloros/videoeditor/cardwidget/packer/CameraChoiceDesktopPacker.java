/*
 * Fills the camera-choice card's views through the DSL coder. It sets title visibility by card
 * type, the description text, a click that opens this app's desktop-card page, and the cover
 * image.
 */
package com.coloros.videoeditor.cardwidget.packer;

import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.cardwidget.data.CameraChoiceCardData;
import com.oplus.smartenginehelper.dsl.DSLCoder;
import com.oplus.smartenginehelper.entity.StartActivityClickEntity;

public class CameraChoiceDesktopPacker extends BaseSoloopDesktopPacker<CameraChoiceCardData> {

    private static final String TAG = "CameraChoiceDesktopPacker";

    public CameraChoiceDesktopPacker(CameraChoiceCardData cardData, int cardId, int cardType, int cardHostId) {
        super(cardData, cardId, cardType, cardHostId);
    }

    @Override
    public boolean onPack(@NonNull DSLCoder paramDSLCoder) {
        Debugger.logDebug(TAG, "onPack.");
        // Type 65 shows the logo and title, and type 64 hides them. Any other type sets neither
        // view's visibility here.
        if (65 == cardType) {
            // 显示图标和标题
            paramDSLCoder.setVisibility("logo_image", View.VISIBLE);
            paramDSLCoder.setVisibility("title", View.VISIBLE);
        } else if (64 == cardType) {
            paramDSLCoder.setVisibility("logo_image", View.GONE);
            paramDSLCoder.setVisibility("title", View.GONE);
        }
        paramDSLCoder.setTextViewText("desc", cardData.cardTitle);

        // Each param is a string, so the three ids pass through String.valueOf. The from param is
        // fixed to camera_card, and the action plus this app's own package name set where the
        // click leads.
        StartActivityClickEntity cameraEntity = new StartActivityClickEntity();
        cameraEntity.addParams("cardId", String.valueOf(cardId));
        cameraEntity.addParams("cardType", String.valueOf(cardType));
        cameraEntity.addParams("cardHostId", String.valueOf(cardHostId));
        cameraEntity.addParams("from", "camera_card");
        cameraEntity.setAction("soloop.intent.page.DESKTOP_CARD");
        cameraEntity.setPackageName(getContext().getPackageName());

        paramDSLCoder.setOnClick("background_image", cameraEntity);

        Uri coverUri = cardData.coverUri;
        Debugger.logDebug(TAG, "onPack, uri = " + coverUri);
        // A null cover leaves the background image unset. Otherwise the host is granted access to
        // the Uri before the coder gets its string form, so the host can open it.
        if (coverUri != null) {
            grantUriToPackage(coverUri, cardHostId);
            paramDSLCoder.setImageViewUri("background_image", coverUri.toString());
        }

        return true;
    }

}
