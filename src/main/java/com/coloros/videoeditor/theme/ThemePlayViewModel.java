/*
 * Keeps the theme list and a loading flag as LiveData for the theme screen, filled by loadThemes
 * through ThemeManager with results delivered on the main thread. Only one load subscription is
 * held at a time, and clear disposes it. It also stores a guide-animation flag through VideoUtils,
 * which defaults to true when nothing has been saved.
 */
package com.coloros.videoeditor.theme;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/***********************************************************
 ** Description: 视图模型
 ****************************************************************/
public class ThemePlayViewModel extends AndroidViewModel {

    private static final String TAG = "ThemePlayViewModel";
    // 是否需要显示动画指南
    private static final String KEY_SHOW_GUIDE_ANIMATOR = "key_need_show_guide_animator";

    /**
     * Set to null only when offline with an empty result; a load error or an empty online result
     * gives an empty list.
     */
    private MutableLiveData<List<ThemeEntity>> themes = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();

    /**
     * Current load subscription; disposed before each new load and in clear.
     */
    private Disposable disposable;

    /**
     * 初始化
     *
     * @param application 参数
     */
    public ThemePlayViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<List<ThemeEntity>> getThemes() {
        return themes;
    }

    /**
     * 获取加载数据状态
     *
     * @return MutableLiveData<Boolean>
     */
    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * 加载数据
     */
    public void loadThemes(int category) {
        // Disposing the previous request keeps a slower old result from overwriting a newer one.
        cancelRequest();
        loading.setValue(true);
        // observeOn the main thread is needed because LiveData.setValue must be called on the main
        // thread.
        disposable = ThemeManager.getInstance().loadThemes("", category).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ThemeEntity>>() {
            @Override
            public void accept(List<ThemeEntity> data) throws Exception {
                Debugger.logDebug(TAG, "loadData success! data size = " + data.size());
                loading.setValue(false);
                // Example: offline with 0 themes gives null; offline with cached themes still
                // gives the list.
                if (!NetworkUtils.isConnected(getApplication()) && data.isEmpty()) {
                    themes.setValue(null);
                } else {
                    themes.setValue(data);
                }
            }

        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable throwable) throws Exception {
                Debugger.logError(TAG, "loadData error! msg = " + throwable.getMessage());
                loading.setValue(false);
                themes.setValue(new ArrayList<ThemeEntity>());
            }

        });
    }

    /**
     * 根据主题获取索引
     *
     * @param target 主题
     * @return 索引
     */
    public int indexOfTheme(ThemeEntity target) {
        // Returns 0 for a null target, no data or no match, which callers cannot tell apart from a
        // match at the first position.
        if (target == null) {
            return 0;
        }
        List<ThemeEntity> data = themes.getValue();
        if (data == null || data.isEmpty()) {
            return 0;
        }
        int size = data.size();
        for (int i = 0; i < size; i++) {
            ThemeEntity theme = data.get(i);
            if (theme.getThemeId() == target.getThemeId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 清理资源
     */
    public void clear() {
        cancelRequest();
    }

    /**
     * 关闭请求
     */
    private void cancelRequest() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * 是否启动动画引导
     *
     * @param show 是否显示动画
     */
    public void setNeedShowGuideAnimator(boolean show) {
        VideoUtils.saveBoolean(getApplication(), KEY_SHOW_GUIDE_ANIMATOR, show);
    }

    /**
     * 获取引导动画状态
     *
     * @return 是否显示引导
     */
    public boolean isNeedShowGuideAnimator() {
        return VideoUtils.getBoolean(getApplication(), KEY_SHOW_GUIDE_ANIMATOR, true);
    }
}
