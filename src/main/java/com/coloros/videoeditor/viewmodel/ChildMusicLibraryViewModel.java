/*
 * Loads music library pages for a child list. requestMusicTypes builds one request body per type
 * at the current offset, and requestMusicList sends the bodies on an io thread, hands the response
 * to MusicManager and posts loading, success, empty or error resources on resultLiveData. A
 * loading flag ignores new requests until the current one ends. totalCount comes from the
 * response's template music sum. Callers page with nextPage and reset to offset 0. Both
 * constructors are private, so instances come from MusicLibraryModelFactory with a starting offset
 * and a source name.
 */
package com.coloros.videoeditor.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.data.music.MusicMapTemplate;
import com.coloros.videoeditor.music.data.category.MusicLibraryResponseData;
import com.coloros.videoeditor.music.data.category.MusicRequestBody;
import com.coloros.videoeditor.repository.MainModuleRepository;
import com.coloros.videoeditor.resource.manager.MusicManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChildMusicLibraryViewModel extends BaseViewModel<List<MusicData<?>>> {
    private static final String TAG = "ChildMusicLibraryViewModel";

    /**
     * Page size for types other than 1; -1 means unset, and 10 is sent instead.
     */
    private int pageSize3 = -1;

    /**
     * Sent unchanged in every request body; nextPage adds one to it and a reset sets it to 0.
     */
    private int offset;

    /**
     * Set before a request and cleared in both the success and error consumers, so overlapping
     * calls are ignored rather than queued.
     */
    private boolean loading;

    /**
     * Passed to MusicManager.loadLibraryData with each response.
     */
    private String fromSource;

    /**
     * Updated only when the response carries template music, so otherwise it keeps its previous
     * value.
     */
    private int totalCount;

    private ChildMusicLibraryViewModel(int offset, String from) {
        this.offset = offset;
        this.fromSource = from;
    }

    private ChildMusicLibraryViewModel() {
        this(0, "from_parent_list");
    }

    @Override
    public void load() {
    }

    public void setPageSize(int pageSize) {
        this.pageSize3 = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Example: after setPageSize(20), requestMusicTypes(true, 1, 3) sends two bodies at offset 0,
     * type 1 with num -1 and type 3 with num 20. With no page size set, type 3 would get 10.
     */
    public void requestMusicTypes(boolean reset, int... types) {
        if (reset) {
            setOffset(0);
        }
        List<MusicRequestBody> requestBodies = new ArrayList<>();
        for (int type : types) {
            MusicRequestBody body = new MusicRequestBody();
            body.setOffset(getOffset());
            if (type == 1) {
                body.setNum(-1);
            } else {
                if (pageSize3 != -1) {
                    body.setNum(pageSize3);
                } else {
                    body.setNum(10);
                }
            }
            body.setType(type);
            requestBodies.add(body);
        }
        requestMusicList(reset, requestBodies);
    }

    public void requestMusicList(boolean reset, List<MusicRequestBody> body) {
        if (loading) {
            Debugger.logDebug(TAG, "is loading..");
            return;
        } else {
            loading = true;
        }
        if (reset) {
            setOffset(0);
        }
        // Loading is posted before the query so the list can show progress while the request runs.
        resultLiveData.postValue(Resource.loadingEmpty());
        MainModuleRepository.getInstance().queryMusicLibrary(body).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe(new Consumer<MusicLibraryResponseData>() {
            @Override
            public void accept(MusicLibraryResponseData responseData) throws Exception {
                // The manager stores the response and returns 0, 1 or 2, which map below to
                // success with its current list, empty, or an error resource.
                int loadType = MusicManager.getInstance().loadLibraryData(responseData, fromSource, reset);
                if (responseData != null) {
                    MusicMapTemplate musicMapTemplate = responseData.getTemplateMusic();
                    if (musicMapTemplate != null) {
                        totalCount = musicMapTemplate.getSum();
                    }
                }

                Resource<List<MusicData<?>>> musicLibraryResource = null;
                switch (loadType) {
                    case 0:
                        musicLibraryResource = Resource.success(MusicManager.getInstance().getMusicDataList());
                        break;
                    case 1:
                        musicLibraryResource = Resource.empty();
                        break;
                    case 2:
                        musicLibraryResource = Resource.error("transfer error!", null);
                        break;
                }
                resultLiveData.postValue(musicLibraryResource);
                loading = false;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Debugger.logError(TAG, "error:" + throwable.getMessage());
                Resource<List<MusicData<?>>> resource = Resource.error(throwable.getMessage(), null);
                resultLiveData.postValue(resource);
                // Cleared only after posting, so a new request cannot start before the error has
                // been queued.
                loading = false;
            }
        });
    }

    public boolean isFirstPage() {
        return offset == 0;
    }

    public void nextPage() {
        offset++;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Passes the given offset and source to the private two-argument constructor, which
     * ViewModelProvider cannot call directly.
     */
    public static class MusicLibraryModelFactory implements ViewModelProvider.Factory {
        private int offset;
        private String source;

        public MusicLibraryModelFactory(int offset, String from) {
            this.offset = offset;
            this.source = from;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new ChildMusicLibraryViewModel(offset, source);
        }
    }
}
