/*
 * Robolectric tests of licence-gated AI effects and of A/B feature flags. setUp empties the SDK
 * config table and deletes any stored licence row, so each test starts with no SDK configured and
 * no licence. The first test walks querySdkResourceList through an unconfigured SDK, a missing
 * licence, an undownloaded one, an outdated one and a newer one, with a download listener
 * capturing failure reports. The second checks isFeatureEnabled against the stored per-feature
 * result and against the global override.
 */
package com.coloros.common.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.room.entity.SDKConfigEntity;
import com.coloros.common.room.entity.SDKResourceEntity;
import com.coloros.common.room.helper.SDKConfigTableHelper;
import com.coloros.common.room.helper.SDKResourceTableHelper;
import com.coloros.common.utils.VideoUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An AI effect gets the paths of its licence only when that licence has been downloaded at
 * its minimum version; otherwise it is refused. A/B features follow the stored result or the
 * developer override.
 */
@RunWith(RobolectricTestRunner.class)
public class AiEffectLicenceTest {

    /**
     * The licence resource name. It matches the dependency named in the SDK's JSON below.
     */
    private static final String LICENCE = "st_head_ai_licence";

    @Before
    public void setUp() {
        SDKConfigTableHelper.getInstance().clear();
        SDKResourceEntity left = SDKResourceTableHelper.getInstance().getEntityByName(LICENCE);
        if (left != null) {
            SDKResourceTableHelper.getInstance().delete(left);
        }
    }

    /**
     * Inserts the licence row, or updates the existing one under its old id. The table therefore
     * keeps a single row for the name, and each call replaces its version and download state.
     */
    private static void recordLicence(String version, int downloadState) {
        SDKResourceEntity licence = new SDKResourceEntity();
        licence.setName(LICENCE);
        licence.setVersion(version);
        licence.setDownloadState(downloadState);
        // The version is part of the path, so the returned map shows which version's paths came
        // back.
        licence.setResourcePathMap(Collections.singletonMap("licence", "/licence/st_head_ai_licence/" + version + "/a.lic"));
        SDKResourceEntity old = SDKResourceTableHelper.getInstance().getEntityByName(LICENCE);
        if (old == null) {
            SDKResourceTableHelper.getInstance().insert(licence);
        } else {
            licence.setId(old.getId());
            SDKResourceTableHelper.getInstance().update(licence);
        }
    }

    /** The head-AI effect is refused until its licence is downloaded at the version it needs. */
    @Test
    public void aiEffectIsRefusedWithoutItsLicence() {
        LicenceConfigRepository licences = LicenceConfigRepository.getInstance();
        List<String> failures = Collections.synchronizedList(new ArrayList<>());
        BaseConfigRepository.OnDownLoadListener listener = new BaseConfigRepository.OnDownLoadListener() {
            @Override
            public void onSuccess(String sdkName, int requestId) {
            }

            @Override
            public void onFailure(String sdkName, int requestId) {
                failures.add(sdkName);
            }

            @Override
            public void onProgress(int percent, int requestId) {
            }
        };
        // The repository is a singleton, so the listener is removed in finally to keep it out of
        // other tests.
        licences.addOnDownLoadListener(listener);
        try {
            assertNull(licences.querySdkResourceList("st_head_ai")); // the SDK is not even configured
            // Only this first query's failure is checked. Later null results are not checked for
            // reports.
            assertEquals("[st_head_ai]", failures.toString());

            // the SDK's entry as the built-in config gives it
            SDKConfigEntity sdk = new Gson().fromJson("{\"name\":\"st_head_ai\",\"version\":\"1.0.0\","
                    + "\"sdkResourceDependenceList\":[{\"name\":\"" + LICENCE + "\",\"type\":\"licence\","
                    + "\"minVersion\":\"1.2.0\"}]}", SDKConfigEntity.class);
            // Stored in the table the repository reads the SDK's dependencies from.
            SDKConfigTableHelper.getInstance().insertAll(Collections.singletonList(sdk));
            assertNull(licences.querySdkResourceList("st_head_ai")); // no licence yet

            // The right version that is not yet downloaded still gives null, so both the version
            // and the download state must match.
            recordLicence("1.2.0", 0); // known, not downloaded
            assertNull(licences.querySdkResourceList("st_head_ai"));
            // 1.1.0 is below the required 1.2.0.
            recordLicence("1.1.0", 2); // downloaded, too old
            assertNull(licences.querySdkResourceList("st_head_ai"));

            // 1.10.0 passes only under part-by-part numeric comparison, where the minor part 10 is
            // above 2. A plain string comparison would put "1.10.0" before "1.2.0".
            recordLicence("1.10.0", 2);
            Map<String, String> paths = licences.querySdkResourceList("st_head_ai");
            // The stored path map comes back unchanged for the qualifying licence.
            assertEquals(Collections.singletonMap("licence", "/licence/st_head_ai_licence/1.10.0/a.lic"), paths);
        } finally {
            licences.removeOnDownLoadListener(listener);
        }
    }

    /** The developer A/B override turns every feature on (1) or off (2); otherwise the stored result decides. */
    @Test
    public void abFeaturesFollowStoredResultOrOverride() {
        CommonConfigMgr config = CommonConfigMgr.getInstance();
        String feature = "ai_editor_ab_test_rnd_result";
        assertFalse(config.isFeatureEnabled(feature)); // nothing stored yet
        // With nothing stored, the check also stores 2 for the feature, which is why the
        // preference reads 2 and not the -1 default.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt(feature, -1));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(feature, 1).commit();
        // A stored 1 turns the feature on.
        assertTrue(config.isFeatureEnabled(feature));

        VideoUtils.saveInt(RuntimeEnvironment.getApplication(), "soloop_setting_ab_test_setting", 2);
        // Override 2 turns the feature off despite the stored 1.
        assertFalse(config.isFeatureEnabled(feature));
        VideoUtils.saveInt(RuntimeEnvironment.getApplication(), "soloop_setting_ab_test_setting", 1);
        // Override 1 turns on even a feature that has nothing stored.
        assertTrue(config.isFeatureEnabled("another_feature"));
    }
}
