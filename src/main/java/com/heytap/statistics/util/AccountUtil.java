/*
 * Passes through the value PreferenceHandler.getSsoid gives for the context.
 */
package com.heytap.statistics.util;

import android.content.Context;

import com.heytap.statistics.storage.PreferenceHandler;

public class AccountUtil {
	public static String getAccount(Context context) {
		return PreferenceHandler.getSsoid(context);
	}
}
