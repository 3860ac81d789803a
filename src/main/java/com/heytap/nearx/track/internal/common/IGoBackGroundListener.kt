/*
 * Callback interface for AppLifeManager, called each time its started-activity count reaches zero.
 */
package com.heytap.nearx.track.internal.common

/**
 * Told when the app's last visible activity stops.
 */
interface IGoBackGroundListener {
    fun onGoBackground()
}
