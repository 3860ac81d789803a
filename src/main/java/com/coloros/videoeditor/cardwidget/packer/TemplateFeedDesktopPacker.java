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
    public boolean a(@NonNull DSLCoder paramDSLCoder) {
        // Card type 65 shows the logo and title, and type 64 hides both. For any other type, both
        // views are left untouched.
        Debugger.logDebug(TAG, "onPack.");
        if (65 == cardType) {
            // 显示图标和标题
            paramDSLCoder.a("logo_image", View.VISIBLE);
            paramDSLCoder.a("title", View.VISIBLE);
        } else if (64 == cardType) {
            paramDSLCoder.a("logo_image", View.GONE);
            paramDSLCoder.a("title", View.GONE);
        }
        paramDSLCoder.a("desc", cardData.cardTitle);

        StartActivityClickEntity templateFeedEntity = new StartActivityClickEntity();

        // The extras match the camera card's, except that from is template_card and the feedId of
        // the shown item is added.
        templateFeedEntity.a("cardId", String.valueOf(cardId));
        templateFeedEntity.a("cardType", String.valueOf(cardType));
        templateFeedEntity.a("cardHostId", String.valueOf(cardHostId));
        templateFeedEntity.a("from", "template_card");
        templateFeedEntity.a("feedId", cardData.feedId);

        templateFeedEntity.b("soloop.intent.page.DESKTOP_CARD");
        templateFeedEntity.a(a().getPackageName());

        paramDSLCoder.a("background_image", templateFeedEntity);

        Uri coverUri = cardData.coverUri;
        Debugger.logDebug(TAG, "onPack, uri = " + coverUri);
        // Without a cover, the background keeps only its click entity. The grant runs before the
        // URI is set. For an unknown host no grant is made, but the URI is still set.
        if (coverUri != null) {
            grantUriToPackage(coverUri, cardHostId);
            paramDSLCoder.b("background_image", coverUri.toString());
        }

        return true;
    }
}
