/*
 * Fetches the list of enabled cover module ids from OverseaUndertakeService, translates each id
 * through a fixed table and posts the translated list. load fills the table first, then runs the
 * request on the io scheduler. Results and errors go to resultLiveData through postValue, which is
 * needed because the callbacks run off the main thread.
 */
package com.coloros.videoeditor.template.viewmodel;

import android.util.ArrayMap;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.template.ws.OverseaUndertakeService;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OverseaUnderTakeViewModel extends BaseViewModel<java.util.List<java.lang.Integer>> {

    private static final String TAG = "OverseaUnderTakeViewModel";

    /**
     * Maps a module id from the server to the value that is published; ids missing from it are
     * dropped.
     */
    private ArrayMap<Integer, Integer> idMap = new ArrayMap<>();

    private OverseaUndertakeService undertakeService =
            WebServiceFactory.getInstance().create(OverseaUndertakeService.class);

    @Override
    public void load() {
        initMap();
        undertakeService.getCoverModule()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> data) throws Exception {
                        Debugger.logDebug(TAG, "loadData enableList:" + data);
                        // A null list posts nothing, so observers keep the previous value.
                        if (data != null) {
                            List<Integer> showList = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                // Order follows the server list; for example, [3, 9, 0] becomes
                                // [3, 1], since 9 has no entry.
                                Integer type = idMap.get(data.get(i));
                                if (type != null) {
                                    showList.add(type);
                                }
                            }
                            resultLiveData.postValue(Resource.success(showList));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError(TAG, "loadData error:" + throwable.getMessage());
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                    }
                });
    }

    private void initMap() {
        // Filled only on the first load; later loads reuse the same entries.
        if (idMap.size() == 0) {
            idMap.put(0, 1);
            idMap.put(1, 2);
            idMap.put(2, 4);
            idMap.put(3, 3);
            idMap.put(4, 6);
            idMap.put(5, 7);
        }

    }

}
