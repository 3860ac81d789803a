/*
 * Fans each console message out to every added messager in the order added; a messager added twice
 * receives each message twice.
 */
package com.heytap.webview.extension

import android.webkit.ConsoleMessage

import com.heytap.webview.extension.config.IConsoleMessager

class ConsoleMessagerGroup : IConsoleMessager {
    private val messagers = mutableListOf<IConsoleMessager>()

    fun add(messager: IConsoleMessager): Boolean {
        return messagers.add(messager)
    }

    override fun output(message: ConsoleMessage) {
        messagers.forEach {
            it.output(message)
        }
    }
}
