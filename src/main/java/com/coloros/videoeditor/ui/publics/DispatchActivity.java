/*
 * Does nothing but finish itself right after the base activity's creation, leaving no screen
 * behind.
 */
package com.coloros.videoeditor.ui.publics;

import android.os.Bundle;

import com.coloros.videoeditor.base.BaseActivity;

public class DispatchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }
}
