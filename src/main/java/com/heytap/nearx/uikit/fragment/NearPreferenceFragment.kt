package com.heytap.nearx.uikit.fragment

import androidx.preference.PreferenceFragmentCompat

/**
 * The UI kit's preference screen fragment.
 */
abstract class NearPreferenceFragment : PreferenceFragmentCompat()
