package com.coloros.videoeditor.mine.data;

/**
 * Encapsulates information about single account item(single sign).
 */
public class AccountSingleItem extends BaseAccountInfoItem<AccountSingleSignInfo> {
    private int index = 0;

    /**
     * Type 1 separates single-sign entries from total-sign ones (type 2). The index is stored as
     * passed, unchecked.
     */
    public AccountSingleItem(AccountSingleSignInfo singleSignInfo, int index) {
        // 1: single sign item type
        super(singleSignInfo, 1);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
