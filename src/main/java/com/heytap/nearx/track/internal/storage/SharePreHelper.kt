/*
 * Supplies a string/long key-value store backed by the private "track_sp" SharedPreferences, but
 * only once the user is unlocked. Before unlock it returns a shared no-op store whose writes are
 * dropped and whose reads return the caller's default.
 */
package com.heytap.nearx.track.internal.storage

import android.content.Context
import android.content.SharedPreferences
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.isUserUnlocked

object SharePreHelper {

    fun getSharePreIO(): ISharePreIO {
        // The unlock state is checked on every call, so a caller that keeps the returned object
        // still holds the no-op store after unlock.
        return if (isUserUnlocked()) trackSpIO else EmptySharePreIO.instance
    }

    private val trackSpIO: ISharePreIO by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        SharePreIO(GlobalConfigHelper.application, "track_sp")
    }

    private class EmptySharePreIO : ISharePreIO {

        companion object {
            val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
                EmptySharePreIO()
            }
        }

        override fun putString(key: String, value: String?) {

        }

        override fun putLong(key: String, value: Long) {

        }

        /**
         * Nothing is ever stored here, so each read gives back the default passed in.
         */
        override fun getString(key: String, defValue: String?): String? {
            return defValue
        }

        override fun getLong(key: String, defValue: Long): Long {
            return defValue
        }

    }

    private class SharePreIO(context: Context, tableName: String) :
        ISharePreIO {

        /**
         * The file is opened lazily, the first time an unlocked caller asks for the store.
         */
        private val prefs: SharedPreferences =
            context.getSharedPreferences(tableName, Context.MODE_PRIVATE)

        /**
         * One editor is reused for every write, and each put is applied asynchronously at once.
         */
        private val editor: SharedPreferences.Editor = prefs.edit()

        override fun putString(key: String, value: String?) {
            editor.putString(key, value).apply()
        }

        override fun putLong(key: String, value: Long) {
            editor.putLong(key, value).apply()
        }

        override fun getString(key: String, defValue: String?): String? =
            prefs.getString(key, defValue)

        override fun getLong(key: String, defValue: Long): Long =
            prefs.getLong(key, defValue)
    }
}
