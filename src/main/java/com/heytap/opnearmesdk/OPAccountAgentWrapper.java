/*
 * Implements the account SDK interface by delegating to an installed account app. Tokens, user
 * names and account data come from content-provider queries in OPAccountProviderHelper, and
 * sign-in screens are opened through OPAccountHelper. Request methods first require the app's
 * version code to be at least 350, read once into a static cache. When the user is logged in,
 * reqToken fetches an auth token off the main thread through OPAccountTask; otherwise it asks
 * AccountManager to add an account and acts on the bundle returned. Replies go as UserEntity
 * messages to the Handler held in replyHandler, which is cleared after one reply.
 */
package com.heytap.opnearmesdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.service.accountsdk.IStatistics;
import com.heytap.usercenter.accountsdk.AccountAgentInterface;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.http.UCDataRepository;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;
import com.platform.usercenter.tools.env.IEnvConstant;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OPAccountAgentWrapper implements AccountAgentInterface {

    /**
     * Version code of the account app, -1 until read; shared by all instances.
     */
    private static int cachedVersion = -1;

    private SignInAccount signInAccount;
    /**
     * Handler of the latest reqToken or reqReSignin call; a later request replaces it, and
     * sendResult clears it after one reply.
     */
    private Handler replyHandler;

    /**
     * Returns null when the version is too low or no token is stored; with a null handler the
     * version check sends no message.
     */
    @Override
    public String getToken(Context ctx, String authToken) {
        checkContext(ctx);
        if (!checkAccountVersion(ctx, null)) {
            return null;
        }
        if (!isLogin(ctx, authToken)) {
            return null;
        }
        return OPAccountProviderHelper.queryOToken(ctx, authToken);
    }

    @Override
    public boolean hasUserCenterApp(Context context) {
        checkContext(context);
        return OPUtils.isUserCenterInstalled(context);
    }

    @Override
    public boolean isLogin(Context ctx, String authToken) {
        checkContext(ctx);
        String oToken = OPAccountProviderHelper.queryOToken(ctx, authToken);
        return oToken != null;
    }

    @Override
    public void reqToken(Context context, Handler handler, String authToken) {
        checkContext(context);
        // Stored before the version check so that fetchAuthToken's listener can reply later
        // through sendSingleReqMessage.
        replyHandler = handler;

        if (!checkAccountVersion(context, handler)) {
            return;
        }
        if (isLogin(context, authToken)) {
            fetchAuthToken(context);
        } else {
            // The callback runs on the main thread because addAccount is given no Handler.
            OPAccountHelper.addAccount(context, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle result = future.getResult();
                        // A visibility of 1 starts the token fetch, and the returned action is
                        // still handled afterwards, so one result can trigger both.
                        if (result.getInt("visibility") == 1) {
                            fetchAuthToken(context);
                        }
                        String action = result.getString("extra_activity_action");
                        handleActivityAction(action, context, authToken);
                    } catch (OperationCanceledException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        // Only a missing activity is reported to the handler; the other failures
                        // are printed and the caller gets no message.
                        sendResult(handler, new UserEntity(30003043, "usercenter is not exist!", "", ""));
                    }
                }
            });
        }

    }

    /**
     * Reports success as result 30001001 with the username and token from the account bundle, or
     * failure as 30001002, through replyHandler. Nothing is sent when no account of the type
     * exists, because runAccountTask returns early.
     */
    private void fetchAuthToken(final Context context) {
        runAccountTask(context, new OPAccountTask.OnTaskFinishedListener() {
            @Override
            public void onTaskSucceeded(Bundle result) {
                UserEntity userEntity = new UserEntity();
                userEntity.setResult(30001001);
                userEntity.setResultMsg("success");
                userEntity.setUsername(result.getString("username"));
                userEntity.setAuthToken(result.getString("oplustoken"));
                sendSingleReqMessage(userEntity);
            }

            @Override
            public void onTaskFailed() {
                UserEntity userEntity = new UserEntity();
                userEntity.setResult(30001002);
                userEntity.setResultMsg("get account info failed");
                sendSingleReqMessage(userEntity);
            }
        });
    }

    @Override
    public void reqReSignin(Context context, Handler handler, String authToken) {
        checkContext(context);
        replyHandler = handler;
        if (!checkAccountVersion(context, handler)) {
            return;
        }
        // When logged in, this opens the authorization screen and sends nothing to the handler;
        // only the add-account branch can produce a reply.
        if (isLogin(context, authToken)) {
            OPAccountHelper.openOpAuth(context, authToken);
        } else {
            OPAccountHelper.addAccount(context, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle result = future.getResult();
                        if (result.getInt("visibility") == 1) {
                            fetchAuthToken(context);
                        }
                        String action = result.getString("extra_activity_action");
                        handleActivityAction(action, context, authToken);
                    } catch (OperationCanceledException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        sendResult(handler, new UserEntity(30003043, "usercenter is not exist!", "", ""));
                    }
                }
            });
        }

    }

    @Override
    public boolean isVersionUpV320(Context context) {
        return false;
    }

    @Override
    public void startAccountSettingActivity(Context context, String authToken) {
        checkContext(context);
        // Version 480 and up opens the account settings screen and older versions open the user
        // center; a missing activity is only printed.
        if (getAccountVersion(context) >= 480) {
            try {
                OPAccountHelper.openAccountSettings(context, authToken);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                OPAccountHelper.openUserCenter(context, authToken);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getSignInAccount(Context ctx, String authToken, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        if (callback != null) {
            callback.onReqStart();
            callback.onReqLoading();
        }
        // The provider query sends only the package name, so the empty token argument has no
        // effect. With no token, the callback finishes with result code 1001 and isLogin false.
        String token = OPAccountProviderHelper.queryOToken(ctx, "");
        if (!TextUtils.isEmpty(token)) {
            UCDataRepository.reqAccountInfo(ctx, token, null, authToken, callback);
        } else {
            if (callback != null) {
                signInAccount = new SignInAccount();
                signInAccount.isLogin = false;
                signInAccount.resultCode = "1001";
                signInAccount.resultMsg = OPStatusCodeUtil.getMessage("1001");
                callback.onReqFinish(signInAccount);
            }
        }
    }

    @Override
    public String reqAccountCountry(Context context) {
        return null;

    }

    @Override
    public boolean isSupportAccountCountry(Context context) {
        return false;
    }

    /**
     * Unlike sendResult, this takes a message from the handler's pool and leaves replyHandler set;
     * a null handler drops the error.
     */
    private static void sendErrorMessage(Handler handler, String message) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            UserEntity userEntity = new UserEntity(30003044, message, "", "");
            msg.obj = userEntity;
            handler.sendMessage(msg);
        }
    }

    /**
     * Clearing replyHandler limits each request to at most one reply through sendSingleReqMessage.
     */
    private void sendResult(Handler handler, UserEntity entity) {
        if (handler == null) {
            return;
        }
        Message message = new Message();
        message.obj = entity;
        handler.sendMessage(message);
        replyHandler = null;
    }

    @Override
    public void sendSingleReqMessage(UserEntity entity) {
        if (replyHandler != null) {
            sendResult(replyHandler, entity);
        }
    }

    @Override
    public AccountResult getAccountResult(Context context, String token) {
        // When not logged in, returns a result with code 30003042. When logged in, returns the
        // provider's result, which is null if the provider call fails.
        if (isLogin(context, token)) {
            return OPAccountProviderHelper.queryAccountResult(context, token);
        } else {
            AccountResult result = new AccountResult();
            result.setCanJump2Bind(false);
            result.setOldUserName(null);
            result.setResultCode(30003042);
            result.setResultMsg("usercenter has none account");
            return result;
        }
    }

    @Override
    public String getUserName(Context context, String token) {
        // The version picks the provider method: 480 and up reads the heytap user name, older
        // versions the plain user name.
        if (getAccountVersion(context) >= 480) {
            return OPAccountProviderHelper.queryHeytapUserName(context, token);
        } else {
            return OPAccountProviderHelper.queryUserName(context, token);
        }
    }

    @Override
    public String getAccountName(Context context, String token) {
        return OPAccountProviderHelper.queryHeytapUserName(context, token);
    }

    /**
     * Builds an entity only when logged in and the provider returns account info; deviceId and
     * ssoid stay null, and the token is queried a second time.
     */
    @Override
    public AccountEntity getAccountEntity(Context context, String token) {
        if (isLogin(context, token)) {
            AccountResult accountResult = OPAccountProviderHelper.queryAccountResult(context, token);
            if (accountResult != null) {
                AccountEntity entity = new AccountEntity();
                entity.accountName = accountResult.accountName;
                entity.authToken = OPAccountProviderHelper.queryOToken(context, token);
                entity.deviceId = null;
                entity.ssoid = null;
                return entity;

            }
        }
        return null;
    }

    @Override
    public void reqLogout(Context context, String authToken) {
        // Logout is handed to the user by opening the settings or user-center screen.
        startAccountSettingActivity(context, "");
    }

    @Override
    public void reqSignInAccount(final Context ctx, final String authToken, final AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        if (callback != null) {
            callback.onReqStart();
            callback.onReqLoading();
        }
        // The new Handler is bound to the calling thread's Looper, so that thread needs one. A
        // success reply (30001001) loads account info with the returned token; any other reply
        // finishes with code 1002.
        reqReSignin(ctx, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                UserEntity body = (UserEntity) msg.obj;
                if (body != null && (body.getResult() == 30001001)) {
                    UCDataRepository.reqAccountInfo(ctx, body.getAuthToken(), null, authToken, callback);
                } else {
                    //非success,返回失败
                    if (callback != null) {
                        signInAccount = new SignInAccount();
                        signInAccount.isLogin = false;
                        signInAccount.resultCode = "1002";
                        signInAccount.resultMsg = OPStatusCodeUtil.getMessage("1002");
                        callback.onReqFinish(signInAccount);
                    }
                }
            }
        }, authToken);
    }

    private void checkContext(Context ctx) {
        if (ctx == null) {
            throw new NullPointerException("Please check context, it must not be null");
        }
    }

    private void runAccountTask(Context context, OPAccountTask.OnTaskFinishedListener listener) {
        OPAccountTask queryTask = new OPAccountTask();
        // Uses the first account of the type; when there is none, the listener is never called.
        Account[] accounts = AccountManager.get(context).getAccountsByType(OPConstants.accountType);
        if (accounts.length <= 0) {
            return;
        }
        AccountManagerFuture<Bundle> token = AccountManager.get(context).getAuthToken(accounts[0], OPConstants.accountType, null, null, null, null);
        ExecutorService service = Executors.newSingleThreadExecutor();
        // Each call creates its own single-thread executor for the blocking getResult; the
        // listener is read only later, in onPostExecute on the main thread.
        queryTask.executeOnExecutor(service, new AccountManagerFuture[]{token});
        queryTask.setListener(listener);
    }

    private void handleActivityAction(String action, Context context, String authToken) {
        // Maps the action string from the add-account result to a screen; a null or unknown action
        // opens nothing.
        if (action == null) {
            return;
        }
        if ("login".equals(action)) {
            OPAccountHelper.openLoginPage(context, authToken);
        } else if ("usercenter".equals(action)) {
            OPAccountHelper.openUserCenter(context, authToken);
        } else if ("opauth".equals(action)) {
            OPAccountHelper.openOpAuth(context, authToken);
        }
    }

    @Override
    public void init(Context context, IStatistics iStatistics, IEnvConstant iEnvConstant) {

    }

    /**
     * Versions below 350 fail and send a 30003044 error when a handler is given.
     */
    private static boolean checkAccountVersion(Context context, Handler handler) {
        if (cachedVersion < 0) {
            cachedVersion = loadVersionCode(context);
        }

        if (cachedVersion >= 350) {
            return true;
        } else {
            sendErrorMessage(handler, "OP Account version is too low");
            return false;
        }
    }


    private static int getAccountVersion(Context context) {
        if (cachedVersion < 0) {
            cachedVersion = loadVersionCode(context);
        }
        return cachedVersion;
    }

    /**
     * If the package is missing or the lookup fails, the cache stays -1, so the next call tries
     * again and the version check keeps failing.
     */
    private static int loadVersionCode(Context context) {
        if (cachedVersion < 0) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(OPConstants.packageName, 0);
                cachedVersion = info.versionCode;
            } catch (Exception e) {
                /* ignore */
            }
        }
        return cachedVersion;
    }

}
