package com.coloros.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.template.UndertakeMaterialActivity;
import com.coloros.videoeditor.template.fragment.TemplateUndertakeMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 40: the /undertake link opens the material library. Its own class (own JVM): the bridge starts the
 * library through ARouter with the application ARouter was first set up with, that of the first test.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeUndertakeLinkTest {

    /** The library opens and builds its AI-template page, with that page's empty-state child page. */
    @Test
    public void undertakeOpensTheMaterialLibrary() {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the statement's "agree"
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("oaps://soloop/undertake"))).setup().get();
        ShadowLooper.idleMainLooper();
        Intent library = shadowOf(bridge).getNextStartedActivity(); // the latest first, then the home screen
        assertNotNull(library);
        assertEquals(UndertakeMaterialActivity.class.getName(), library.getComponent().getClassName());

        UndertakeMaterialActivity activity = Robolectric.buildActivity(UndertakeMaterialActivity.class, library).setup().get();
        ShadowLooper.idleMainLooper();
        TemplateUndertakeMainFragment aiTemplate = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof TemplateUndertakeMainFragment) {
                aiTemplate = (TemplateUndertakeMainFragment) page;
            }
        }
        assertNotNull(aiTemplate);
        assertNotNull(aiTemplate.getView());
        assertEquals(1, aiTemplate.getChildFragmentManager().getFragments().size());
        assertNotNull(aiTemplate.getChildFragmentManager().getFragments().get(0).getView());
        assertFalse(activity.isFinishing());
    }
}
