/*
 * Fills the empty card's single text view with one of two string resources, chosen by the
 * noMaterial flag.
 */
package com.coloros.videoeditor.cardwidget.packer;

import androidx.annotation.NonNull;

import com.coloros.videoeditor.cardwidget.data.EmptyCardData;
import com.coloros.videoeditor.main.R;
import com.oplus.smartenginehelper.dsl.DSLCoder;

public class EmptyDeskTopPacker extends BaseSoloopDesktopPacker<EmptyCardData> {

    /**
     * Fixed at construction; the provider passes its storage-permission result here.
     */
    private boolean noMaterial;

    public EmptyDeskTopPacker(EmptyCardData cardData, int cardId, int cardType, int cardHostId, boolean noMaterial) {
        super(cardData, cardId, cardType, cardHostId);
        this.noMaterial = noMaterial;
    }

    @Override
    public boolean onPack(@NonNull DSLCoder dslCoder) {
        String emptyTip;
        // True picks the no-material tip and false the no-recommend tip. Neither the card data nor
        // the ids are read here.
        if (noMaterial) {
            emptyTip = getContext().getResources().getString(R.string.soloop_desktop_card_tip_no_material);
        } else {
            emptyTip = getContext().getResources().getString(R.string.soloop_desktop_card_tip_no_recommend);
        }
        dslCoder.setTextViewText("empty_tip", emptyTip);
        return true;
    }
}
