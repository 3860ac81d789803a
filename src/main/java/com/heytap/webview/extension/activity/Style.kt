package com.heytap.webview.extension.activity

import androidx.fragment.app.FragmentActivity
import kotlin.reflect.KClass

/**
 * Names a page style (a WebExtFragment) and the activity that shows it; FragmentActivity means
 * the default, WebExtActivity.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Style(val name: String, val activity: KClass<out FragmentActivity> = FragmentActivity::class)
