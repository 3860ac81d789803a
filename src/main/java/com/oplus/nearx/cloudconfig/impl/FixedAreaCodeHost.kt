package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.api.AreaHost

/**
 * An AreaHost whose host() always returns the URL given at construction.
 */
internal class FixedAreaCodeHost(private val configUrl: String) : AreaHost {
  override fun host(): String = configUrl
}
