/*
 * Builds a deep-link report from the signed-in user's ids, the recorded deep link, a
 * caller-supplied action and a random nonce, then sends it through CommonRepository on an IO
 * thread. Success and failure are only logged on the main thread, so callers get no result back.
 */
package com.coloros.common.deeplink;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.pojo.deeplink.DeeplinkCallBackInfo;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.user._api.IUserInfoProvider;
import com.coloros.videoeditor.user.pojo.UserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;

public class DeeplinkUploadHelper {
    private static volatile DeeplinkUploadHelper instance = null;

    public static DeeplinkUploadHelper getInstance() {
        if (instance == null) {
            synchronized (DeeplinkUploadHelper.class) {
                if (instance == null) {
                    instance = new DeeplinkUploadHelper();
                }
            }
        }
        return instance;
    }

    public void uploadDeeplink(String action) {
        DeeplinkCallBackInfo info = new DeeplinkCallBackInfo();
        // The user-info provider is looked up by ARouter path on each call; the cast assumes that
        // path resolves to an IUserInfoProvider.
        IUserInfoProvider userInfoProvider = (IUserInfoProvider) ARouter.getInstance().build("/mine/api").navigation();
        UserInfo userInfo = userInfoProvider.getUserInfo();
        // With no user info the report goes out without ssoId and soloopId.
        if (userInfo != null) {
            info.setSsoId(userInfo.getSsoid());
            info.setSoloopId(userInfo.getSoloopId());
        }
        // Source is whatever DeepLinkRecord last stored, null if nothing was set.
        info.setSource(DeepLinkRecord.getInstance().getDeepLink());
        info.setAction(action);
        info.setNonce(generateRandomNumber());

        Debugger.logDebug("DeeplinkUploadHelper", "uploadDeeplinkCallbackInfo" + " ,info =" + info);

        CommonRepository.getInstance().reportDeeplink(info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Debugger.logDebug("DeeplinkUploadHelper", "uploadDeeplinkCallbackInfo success" +
                                ", s= " + s
                                + ", action =" + action);
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The raw Consumer receives the error as Object, so it is cast back to
                        // Throwable to read its message.
                        onError((Throwable) o);
                    }

                    public void onError(Throwable e) throws Exception {
                        Debugger.logError("DeeplinkUploadHelper", "uploadDeeplinkCallbackInfo fail" +
                                ", msg = " + e.getMessage()
                                + ", action =" + action);
                    }
                });

    }

    /**
     * Returns a decimal string from 0 to 999; for example, nextInt giving 42 yields "42". A new
     * Random is made on each call.
     */
    public String generateRandomNumber() {
        Random random = new Random();
        return String.valueOf(random.nextInt(1000));
    }
}
