/*
 * Maps this enum onto the remote-config client's AreaCode constant by constant, so new values here
 * need a matching branch below.
 */
package com.heytap.nearx.track

import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper

/**
 * The region whose servers take a product's events and configs.
 */
enum class TrackAreaCode {
    CN, SEA, SA, EU;

    companion object {
        /**
         * The host's region as the remote-config client names it; CN while no build info is set.
         */
        @JvmStatic
        fun getAreaCode(): AreaCode = when (GlobalConfigHelper.buildInfo?.areaCode) {
            // Compared with this enum's constants, so CN, a null buildInfo and a null areaCode all
            // take the else branch and give AreaCode.CN.
            SEA -> AreaCode.SEA
            SA -> AreaCode.SA
            EU -> AreaCode.EU
            else -> AreaCode.CN
        }
    }
}
