package com.coloros.videoeditor.mine.data;

/**
 * Encapsulates information about single account item(total sign).
 */
public class AccountTotalItem extends BaseAccountInfoItem<AccountTotalSignInfo> {
    /**
     * Type 2 must stay distinct from the single-sign type 1.
     */
    public AccountTotalItem(AccountTotalSignInfo signInfo) {
        // 2: total sign item type
        super(signInfo, 2);
    }
}
