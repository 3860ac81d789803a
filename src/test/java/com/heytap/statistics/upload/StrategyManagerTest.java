package com.heytap.statistics.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.heytap.statistics.helper.ContextGetter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The statistics server's data config decides which events are kept, which go at once and
 * which log tag gets its own upload type; its blacklists drop an app, a category or a single event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class StrategyManagerTest {

    private static final int COMMON = 10; // store type of the common events the config filters

    private static final String CONFIG = "{\"checksum\":\"c1\",\"events\":["
            + "{\"appID\":\"20\",\"businesses\":["
            + "  {\"evcate\":\"edit\",\"store_type\":1,\"eventTrackings\":["
            + "    {\"evid\":\"export\",\"trigger\":0},{\"evid\":\"trim\",\"trigger\":1},{\"evid\":\"crash\",\"trigger\":1}]},"
            + "  {\"evcate\":\"ads\",\"store_type\":0,\"eventTrackings\":[{\"evid\":\"show\",\"trigger\":0}]}]},"
            + "{\"appID\":\"30\",\"businesses\":["
            + "  {\"evcate\":\"edit\",\"store_type\":0,\"eventTrackings\":[{\"evid\":\"export\",\"trigger\":0}]}]}],"
            + "\"rules\":{"
            + "  \"20\":{\"EVCate\":[{\"evcate\":\"ads\",\"appid\":\"20\"}],"
            + "          \"EVID\":[{\"evid\":\"crash\",\"evcate\":\"edit\",\"appid\":\"20\"}]},"
            + "  \"30\":{\"APP\":[{\"appid\":\"30\"}]}}}";

    @Test
    public void dataConfigDecidesWhatIsKeptAndSentAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextGetter.setContext(app);
        StrategyManager strategy = StrategyManager.getInstance(app);
        strategy.updateDataConfigs(new JSONObject(CONFIG));

        assertEquals(1, strategy.isDataNeeded(20, COMMON, "edit", "trim"));
        assertEquals(1, strategy.isDataNeeded(20, COMMON, "edit", "export"));
        assertEquals(0, strategy.isDataNeeded(20, COMMON, "edit", "crash")); // event blacklist
        assertEquals(0, strategy.isDataNeeded(20, COMMON, "ads", "show")); // category blacklist
        assertEquals(0, strategy.isDataNeeded(30, COMMON, "edit", "export")); // app blacklist
        assertEquals(0, strategy.isDataNeeded(20, COMMON, "edit", "unknown"));
        assertEquals(0, strategy.isDataNeeded(20, 2, "edit", "trim"));
        assertEquals(1, strategy.isDataNeeded(20, 1, "any", "thing"));

        assertTrue(strategy.isRealtimeDataNeeded(20, "edit", "export"));
        assertFalse(strategy.isRealtimeDataNeeded(20, "edit", "trim"));
        assertFalse(strategy.isRealtimeDataNeeded(30, "edit", "export"));
        assertEquals("commonedit", strategy.getType("edit"));
        assertEquals("common0", strategy.getType("ads"));

        // a config that lists nothing blocks every common event instead of reading as "no config"
        strategy.updateDataConfigs(new JSONObject("{\"checksum\":\"c2\",\"events\":[]}"));
        assertEquals(0, strategy.isDataNeeded(20, COMMON, "edit", "trim"));
        assertEquals("common0", strategy.getType("edit"));
    }
}
