/*
 * Registers an AccountLogoutReceiver for two logout actions: one read once at class load from
 * UCAccountXor8Provider, the other a fixed string. The receiver checks the same pair, so both
 * places must change together.
 */
package com.heytap.msp.account.receiver;

import android.content.Context;
import android.content.IntentFilter;

import com.heytap.usercenter.accountsdk.utils.UCAccountXor8Provider;

public class LogoutReceiverRegistry {
    public static final String logoutAction = UCAccountXor8Provider.getProviderUsercenterAccountLogoutXor8();

    public static void registerLogoutReceiver(Context context, AccountLogoutReceiver accountLogoutReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(logoutAction);
        intentFilter.addAction("com.heytap.usercenter.account_logout");
        context.registerReceiver(accountLogoutReceiver, intentFilter);
    }
}
