/*
 * Drives UserInfoHelper's singleton through account loads and a sign-in request under Robolectric.
 * It records each callback's outcome as a string in a thread-safe list. Each test leaves user mode
 * and initialises the environment, registers listeners, then triggers a load or a sign-in. It then
 * polls the main looper with await until a result arrives. tearDown signs the account out so the
 * next test starts without it.
 */
package com.coloros.videoeditor.user;

import static org.junit.Assert.assertEquals;

import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.mine.data.AccountSignPointInfo;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.heytap.usercenter.accountsdk.StandInAccount;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The mine tab's account load and daily sign-in with the phone's account signed in. The app's
 * server needs the native key library, which this host lacks: the load ends signed out and the sign-in
 * reports a failure, without crashing.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoHelperTest {

    @After
    public void tearDown() {
        // StandInAccount's sign-in is static state that outlives a single test, so leaving it
        // signed in would change what the next test's load sees.
        StandInAccount.signOut();
    }

    /**
     * Idles the main looper and sleeps 25 ms per round, for up to 200 rounds (about 5 s). It stops
     * as soon as the list gains an entry. On timeout it returns silently, so the assertion that
     * follows is what reports a missing callback.
     */
    private static void await(List<String> results) throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /** A one-shot listener that adds itself again in its callback, as the contract asks, hears the next load too. */
    @Test
    public void listenerAddedAgainInItsCallbackHearsTheNextLoad() throws Exception {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the statement was accepted
        EnvironmentManager.getInstance().initMsp();
        List<String> results = new CopyOnWriteArrayList<>();
        UserInfoHelper.OnUserInfoStatusChangeListener listener = new UserInfoHelper.OnUserInfoStatusChangeListener() {
            @Override
            public void userLoginStatus(boolean isLogin, UserInfo info) {
                results.add(String.valueOf(isLogin));
                // Re-registering from inside the callback is the behaviour under test. If the
                // listener were dropped after its first call and not kept, the second load would
                // leave results empty.
                UserInfoHelper.getInstance().addUserInfoListener(this);
            }
        };
        UserInfoHelper.getInstance().addUserInfoListener(listener);
        UserInfoHelper.getInstance().loadAccountInfo();
        await(results);
        // Clearing between the loads means the final assertion sees only the second load's
        // callback, so its single entry comes from the re-added listener.
        results.clear();
        UserInfoHelper.getInstance().loadAccountInfo();
        await(results);
        assertEquals("[false]", results.toString());
    }

    @Test
    public void signedInAccountLoadEndsSignedOutAndSignInFails() throws Exception {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the statement was accepted
        EnvironmentManager.getInstance().initMsp(); // as the app's next start does then
        StandInAccount.signIn("1001", "user@example.com", "Ann", "token-1", "CN");

        List<String> results = new CopyOnWriteArrayList<>();
        UserInfoHelper.getInstance().addUserInfoListener((isLogin, info) ->
                results.add(isLogin + " [" + info.getSsoid() + "]"));
        UserInfoHelper.getInstance().loadAccountInfo();
        await(results);
        assertEquals("[false []]", results.toString());

        List<String> signs = new CopyOnWriteArrayList<>();
        UserInfoHelper.OnUserSignResultListener signListener = new UserInfoHelper.OnUserSignResultListener() {
            @Override
            public void onSignSuccess(AccountSignPointInfo info, int points) {
                signs.add("signed " + points);
            }

            @Override
            public void onSignFailed(int code, String msg) {
                signs.add("failed " + code);
            }
        };
        UserInfoHelper.getInstance().setSignResultListener(signListener);
        // The listener is set before the request so the failure callback has a receiver. await
        // stops at the first entry, so only the first outcome is compared.
        UserInfoHelper.getInstance().requestSignIn();
        await(signs);
        assertEquals("[failed -1]", signs.toString());
    }
}
