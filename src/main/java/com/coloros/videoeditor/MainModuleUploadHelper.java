/*
 * Lazily created singleton that reports which function codes this app supports. Unless user mode
 * is supported, it reads every declared field of StreamingConstant.FunctionCode by reflection and
 * keeps each non-empty string value. It then sends the list through getAppVersionResources, which
 * subscribes on the IO scheduler and observes on the main thread, and only logs the result or
 * error.
 */
package com.coloros.videoeditor;

import android.text.TextUtils;

import com.coloros.common.repository.CommonRepository;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.constant.StreamingConstant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainModuleUploadHelper {
    /**
     * volatile makes double-checked locking publish a fully constructed instance to other threads.
     */
    private static volatile MainModuleUploadHelper instance;

    private MainModuleUploadHelper() {
    }

    public static MainModuleUploadHelper getInstance() {
        if (instance == null) {
            synchronized (MainModuleUploadHelper.class) {
                if (instance == null) {
                    instance = new MainModuleUploadHelper();
                }
            }
        }
        return instance;
    }

    public void uploadSupportedFunctions() {
        if (AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeSupported()) {
            Debugger.logDebug("MainModuleUploadHelper", "uploadCurrentAppSupportFunctionList, isFirstEnter");
            return;
        }
        final List<String> arrays = new ArrayList();
        // Collects the values of all function code constants
        Field[] fields = StreamingConstant.FunctionCode.class.getDeclaredFields();
        int length = fields.length;
        int i = 0;
        while (i < length) {
            Field field = fields[i];
            String value = "";
            try {
                // For static fields Field.get ignores its argument. A field that cannot be
                // accessed keeps value "" and is skipped, but a null value becomes the string
                // "null" and is added.
                value = String.valueOf(field.get(field.getName()));
            } catch (IllegalAccessException e) {
                Debugger.logDebug("MainModuleUploadHelper", "uploadCurrentAppSupportFunctionList, error:" + e.getMessage());
            }
            if (!TextUtils.isEmpty(value)) {
                arrays.add(value);
            }
            i++;
        }
        // Supplying an error consumer means a failed request is logged and does not reach RxJava's
        // global error handler.
        CommonRepository.getInstance().getAppVersionResources(arrays).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Debugger.logDebug("MainModuleUploadHelper", "uploadCurrentAppSupportFunctionList, list:" + Arrays.toString(arrays.toArray()));
                Debugger.logDebug("MainModuleUploadHelper", "uploadCurrentAppSupportFunctionList, s =" + s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Debugger.logDebug("MainModuleUploadHelper", "uploadCurrentAppSupportFunctionList, list:" + Arrays.toString(arrays.toArray()));
                Debugger.logError("MainModuleUploadHelper", "uploadCurrentAppSupportFunctionList, error:" + throwable.getMessage());
            }
        });
    }
}
