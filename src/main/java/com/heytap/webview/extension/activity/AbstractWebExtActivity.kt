/*
 * Base activity for pages: it builds a single container view, lets StyleFragmentManager own the
 * fragment stack, and forwards the IFragmentHostInterface calls to it. A later route to the same
 * activity instance arrives through onNewIntent and is pushed on top instead of starting a new
 * activity. Back presses go to the manager before default handling.
 */
package com.heytap.webview.extension.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.heytap.webview.extension.R
import com.heytap.webview.extension.fragment.WebExtFragment

/**
 * Hosts a stack of page fragments in one container (R.id.webext_activity_decor). The root page
 * comes from the intent extras WebExtRouter writes.
 */
abstract class AbstractWebExtActivity : AppCompatActivity(), IFragmentHostInterface {
    private lateinit var styleFragmentManager: StyleFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decor = FrameLayout(this)
        // The container with this id is already the content view when StyleFragmentManager is
        // created and given the saved state.
        decor.id = R.id.webext_activity_decor
        setContentView(decor)
        styleFragmentManager = StyleFragmentManager(this)
        styleFragmentManager.onInitInstanceState(savedInstanceState)
    }

    /**
     * A new route to this activity is pushed over the current pages.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent makes later getIntent calls see the newest route rather than the
        // one the activity was created with.
        setIntent(intent)
        // A missing fragment extra, or one that is not a Class, ends the call without pushing
        // anything.
        @Suppress("UNCHECKED_CAST")
        val fragmentClass = intent.getSerializableExtra("\$webext_fragment") as? Class<out WebExtFragment> ?: return
        val fragment = WebExtFragment.Builder()
            .setUri(intent.getParcelableExtra("\$webext_uri"))
            .addBundle(intent.getBundleExtra("\$webext_ext_bundle"))
            .build(this, fragmentClass)
        push(fragment)
    }

    override fun top(): WebExtFragment? = styleFragmentManager.top()

    override fun push(fragment: WebExtFragment) = styleFragmentManager.push(fragment)

    override fun pop(fragment: WebExtFragment) = styleFragmentManager.pop(fragment)

    override fun popBack() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
    }

    override fun popAll() {
        finish()
    }

    /**
     * The top page goes back in its history first.
     */
    override fun onBackPressed() {
        if (!styleFragmentManager.onBackPressed()) {
            super.onBackPressed()
        }
    }
}
