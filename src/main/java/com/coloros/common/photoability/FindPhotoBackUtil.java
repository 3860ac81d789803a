/*
 * Requests installation of a package through a bound system service and reports the outcome as a
 * dialog activity. bindService must run first, and onServiceConnected stores the binder in static
 * fields and sets isConnected. startPhotoInstall checks that flag before calling installApp with a
 * callback stub and opening a loading screen. The service calls the stub back on a binder thread.
 * The stub posts a dismiss event on LiveDataBus and sends a message to MainHandler, which starts
 * CommTipDialog on the main thread with success or failure extras.
 */
package com.coloros.common.photoability;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.coloros.common.R;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.photoability.dialog.CommLoadingDialog;
import com.coloros.common.photoability.dialog.CommTipDialog;
import com.coloros.common.utils.Debugger;
import com.oplus.safecenter.removableapp.aidl.IRemovableApp;
import com.oplus.safecenter.removableapp.aidl.IRemovableAppClient;

public class FindPhotoBackUtil {

    private static FindPhotoBackUtil instance;
    private static IRemovableApp removableApp;
    /**
     * Set true on connect and false on disconnect; removableApp keeps its last value after a
     * disconnect, but startPhotoInstall does not use it while this is false.
     */
    private static boolean isConnected;
    private final MainHandler mainHandler = new MainHandler();//主线程通知activity
    private final IRemovableAppClient clientImpl = new RemovableAppClientImpl();

    private class RemovableAppClientImpl extends IRemovableAppClient.Stub {
        @Override
        public void onInstallResult(int resultCode, String packageName, Intent intent) throws RemoteException {
            // The loading screen is dismissed through the bus before either outcome is reported.
            LiveDataBus.getInstance().with("dis_miss_loading").postValue("");
            // Any result code other than 1 takes the failure path, with the package name in the
            // message.
            if (resultCode == 1) {                           //安装成功
                Debugger.logDebug("FindPhotoBackUtil", "相册安装成功");
                // The success message carries no bundle, so the handler reads a null package name
                // and puts that into the extras.
                mainHandler.sendEmptyMessage(0);
            } else {                                         //安装失败
                Debugger.logDebug("FindPhotoBackUtil", "相册安装失败");
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("packageName", packageName);
                message.setData(bundle);
                message.what = 1;
                mainHandler.sendMessage(message);
            }
        }
    }

    public static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String packageName = msg.getData().getString("packageName");
            Intent intent = new Intent(BaseApplication.getAppContext().getApplicationContext(), CommTipDialog.class);
            Bundle bundle = new Bundle();
            // what 0 adds type, title, message and button text; what 1 adds only a title and a
            // retry button; any other value still starts the dialog with an empty bundle.
            if (msg.what == 0) {    //install success
                bundle.putString("type", "success");
                bundle.putInt("title", R.string.install_success);
                bundle.putInt("message", R.string.install_successtip);
                bundle.putInt("btn_message", R.string.install_i_know);
                bundle.putString("package_name", packageName);
            } else if (msg.what == 1) { //install failed
                bundle.putInt("title", R.string.install_failed);
                bundle.putInt("btn_message", R.string.install_redone);
                bundle.putString("package_name", packageName);
            }
            intent.putExtras(bundle);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getAppContext().getApplicationContext().startActivity(intent);
        }
    }

    private FindPhotoBackUtil() {
    }

    public static FindPhotoBackUtil getInstance() {
        if (instance == null) {
            instance = new FindPhotoBackUtil();
        }
        return instance;
    }

    public void bindService(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.oplus.safecenter", "com.oplus.safecenter.removableapp.service.RemovableAppService"));
        // BIND_AUTO_CREATE starts the service if it is not running; the connection field is final,
        // so repeated binds reuse the same callback object.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Debugger.logDebug("FindPhotoBackUtil", "onServiceConnected");
            removableApp = IRemovableApp.Stub.asInterface(service);
            isConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Debugger.logDebug("FindPhotoBackUtil", "onServiceDisconnected");
            isConnected = false;
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Debugger.logDebug("FindPhotoBackUtil", "onNullBinding");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Debugger.logDebug("FindPhotoBackUtil", "onBindingDied");
        }
    };

    public void startPhotoInstall(Context context, String packageName) {
        if (isConnected) {
            Debugger.logDebug("FindPhotoBackUtil", "isConnected = true");
            try {
                Bundle bundle = new Bundle();
                // The installer extra names this app's own package as the requester.
                bundle.putString("installer", context.getPackageName());
                removableApp.installApp(packageName, clientImpl, bundle);
                // The loading screen opens only if installApp returns without a RemoteException.
                context.startActivity(new Intent(context, CommLoadingDialog.class));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Debugger.logDebug("FindPhotoBackUtil", "isConnected = false 重新去绑定server");
            // The install is not queued here, so the caller must call startPhotoInstall again
            // after onServiceConnected has run.
            bindService(context);
        }
    }

}
