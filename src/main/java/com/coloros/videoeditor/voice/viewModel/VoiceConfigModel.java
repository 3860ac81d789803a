/*
 * Collects the version codes of two other installed packages and of this app on an io thread,
 * packs them into a map keyed by package name, and passes the map to
 * VoiceRepository.requestOneWordConfig. Each Boolean that request emits is delivered on the main
 * thread into switchLiveData, and an error sets it to false. Callers start the query with
 * loadSwitchState and watch getSwitchLiveData. Each subscription goes into the shared disposables
 * so that clearDisposables can end it.
 */
package com.coloros.videoeditor.voice.viewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.videoeditor.voice.download.respository.VoiceRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class VoiceConfigModel extends AndroidViewModel {

    /**
     * Latest switch state. It is written only with setValue from main-thread callbacks: either the
     * repository's answer or false after an error.
     */
    private MutableLiveData<Boolean> switchLiveData = new MutableLiveData<Boolean>();

    /**
     * Holds the subscription made by each loadSwitchState call so clearDisposables can end it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public VoiceConfigModel(Application application) {
        super(application);
    }

    /**
     * 加载开关状态
     */
    public void loadSwitchState() {
        Observable.create(new ObservableOnSubscribe<HashMap<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<HashMap<String, String>> emitter) throws Exception {
                // Version codes are turned into strings and stored under the package name.
                // querySwitchStatus reads them back using the same three keys, so the key strings
                // must match in both places.
                int gallery3dVersion = PhoneUtils.getVersionCodeOfPackage(AppUtil.getInstance().getAppGlobal().getAppContext(), "com.coloros.gallery3d");
                int speechAssistVersion = PhoneUtils.getVersionCodeOfPackage(AppUtil.getInstance().getAppGlobal().getAppContext(), "com.heytap.speechassist");
                int videoEditorVersion = PhoneUtils.getVersionCode(AppUtil.getInstance().getAppGlobal().getAppContext());
                HashMap<String, String> params = new HashMap<>();
                params.put("com.coloros.gallery3d", String.valueOf(gallery3dVersion));
                params.put("com.heytap.speechassist", String.valueOf(speechAssistVersion));
                params.put("com.coloros.videoeditor", String.valueOf(videoEditorVersion));
                // Emits exactly one map. concatMap then turns it into the repository request.
                emitter.onNext(params);
            }
        }).concatMap(params -> toSwitchSource(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription as soon as it starts, so clearDisposables can
                        // cancel a request that is still running.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object object) {
                        handleSwitchResult((Boolean) object);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Debugger.debug("VoiceConfigModel", "onError, error:" + e.getMessage());
                        // Any failure, whether reading versions or querying the repository, is
                        // reported to observers as switch off.
                        switchLiveData.setValue(false);
                    }

                    @Override
                    public void onComplete() {
                        Debugger.debug("VoiceConfigModel", "onComplete");
                    }

                    public void handleSwitchResult(Boolean isSwitch) {
                        Debugger.debug("VoiceConfigModel", "onNext, isSwitch:" + isSwitch);
                        switchLiveData.setValue(isSwitch);
                    }
                });
    }

    /**
     * Wrapper with raw types that lets the concatMap lambda call querySwitchStatus.
     */
    private ObservableSource toSwitchSource(HashMap map) throws Exception {
        return querySwitchStatus(map);
    }

    public MutableLiveData<Boolean> getSwitchLiveData() {
        return switchLiveData;
    }


    /**
     * 查询开关状态
     *
     * @param params 查询参数
     * @return 开关状态
     */
    private Observable<Boolean> querySwitchStatus(HashMap<String, String> params) {
        // Passes the three version strings in a fixed order. A key missing from the map would pass
        // null for that argument.
        return VoiceRepository.getInstance().requestOneWordConfig(params.get("com.coloros.gallery3d"),
                params.get("com.heytap.speechassist"), params.get("com.coloros.videoeditor"));
    }

    public void clearDisposables(){
        // Disposes only when there is something to end and the composite is not already disposed.
        if (!disposables.isDisposed() && disposables.size() > 0){
            disposables.dispose();
            disposables.clear();
        }
    }
}
