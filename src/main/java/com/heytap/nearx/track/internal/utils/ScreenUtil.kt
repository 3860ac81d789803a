/*
 * Extension functions that read screen data from activities implementing TrackScreen; other
 * activities give null properties and use their class name as screen name.
 */
package com.heytap.nearx.track.internal.utils

import android.app.Activity

import com.heytap.nearx.visulization_assist.TrackScreen
import com.heytap.nearx.visulization_assist.TrackSerializable

fun Activity.screenProperties(): TrackSerializable? {
    return if (this is TrackScreen) {
        this.screenProperties
    } else {
        null
    }
}

fun Activity.screenName(): String {
    return if (this is TrackScreen) {
        this.screenName
    } else {
        this.javaClass.name
    }
}
