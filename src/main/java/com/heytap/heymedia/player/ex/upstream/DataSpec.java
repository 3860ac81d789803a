/*
 * Adds nothing but constructors, so an upstream spec is accepted wherever a datasource.DataSpec
 * is, and ExoAdapters can produce one.
 */
package com.heytap.heymedia.player.ex.upstream;

import android.net.Uri;

/**
 * The upstream layer's name for datasource.DataSpec: the same spec, so either can be opened by an
 * upstream DataSource.
 */
public class DataSpec extends com.heytap.heymedia.player.datasource.DataSpec {
    public DataSpec(Uri uri) {
        super(uri);
    }

    public DataSpec(Uri uri, long position, long length, String key) {
        super(uri, position, length, key);
    }
}
