/*
 * Lets page code reach the fragment stack without knowing the activity class;
 * AbstractWebExtActivity implements it by delegating to StyleFragmentManager or finishing itself.
 */
package com.heytap.webview.extension.activity

import com.heytap.webview.extension.fragment.WebExtFragment

/**
 * An activity that stacks page fragments.
 */
interface IFragmentHostInterface {
    fun top(): WebExtFragment?

    fun push(fragment: WebExtFragment)

    fun pop(fragment: WebExtFragment)

    /**
     * Removes the top page, if one was pushed over the root.
     */
    fun popBack()

    /**
     * Closes every page and the host.
     */
    fun popAll()
}
