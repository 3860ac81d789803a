/*
 * Fills the template-feed card's views through the DSL coder in the same steps as the
 * camera-choice packer, except that its click also carries the card data's feed id.
 */
package com.coloros.videoeditor.cardwidget.packer;

import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.cardwidget.data.TemplateFeedCardData;
import com.oplus.smartenginehelper.dsl.DSLCoder;
import com.oplus.smartenginehelper.entity.StartActivityClickEntity;

public class TemplateFeedDesktopPacker extends BaseSoloopDesktopPacker<TemplateFeedCardData> {

    private static final String TAG = "TemplateFeedDesktopPacker";

    public TemplateFeedDesktopPacker(TemplateFeedCardData cardData, int cardId, int cardType, int cardHostId) {
        super(cardData, cardId, cardType, cardHostId);
    }

    @Override
    public boolean onPack(@NonNull DSLCoder paramDSLCoder) {
        Debugger.logDebug(TAG, "onPack.");
        // Type 65 shows the logo and title, type 64 hides them, and other types set neither.
        if (65 == cardType) {
            // 显示图标和标题
            paramDSLCoder.setVisibility("logo_image", View.VISIBLE);
            paramDSLCoder.setVisibility("title", View.VISIBLE);
        } else if (64 == cardType) {
            paramDSLCoder.setVisibility("logo_image", View.GONE);
            paramDSLCoder.setVisibility("title", View.GONE);
        }
        paramDSLCoder.setTextViewText("desc", cardData.cardTitle);

        // Params are strings: the ids go through String.valueOf, from is template_card, and feedId
        // is copied from the card data as is.
        StartActivityClickEntity templateFeedEntity = new StartActivityClickEntity();

        templateFeedEntity.addParams("cardId", String.valueOf(cardId));
        templateFeedEntity.addParams("cardType", String.valueOf(cardType));
        templateFeedEntity.addParams("cardHostId", String.valueOf(cardHostId));
        templateFeedEntity.addParams("from", "template_card");
        templateFeedEntity.addParams("feedId", cardData.feedId);

        // The action and this app's package name give the click its target, and the click is then
        // bound to background_image.
        templateFeedEntity.setAction("soloop.intent.page.DESKTOP_CARD");
        templateFeedEntity.setPackageName(getContext().getPackageName());

        paramDSLCoder.setOnClick("background_image", templateFeedEntity);

        Uri coverUri = cardData.coverUri;
        Debugger.logDebug(TAG, "onPack, uri = " + coverUri);
        // With a null cover the background image is left unset. Otherwise the host gets read and
        // write access before the Uri string is handed to the coder.
        if (coverUri != null) {
            grantUriToPackage(coverUri, cardHostId);
            paramDSLCoder.setImageViewUri("background_image", coverUri.toString());
        }

        return true;
    }
}
