/*
 * Abstract ViewModel that exposes a LiveData of Resource results for subclasses to fill from
 * load(). The no-argument constructor stores page size 0, and getPageSize always returns 10,
 * whatever the pageSize field holds.
 */
package com.coloros.common.base;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.coloros.common.mvvm.Resource;

public abstract class BaseViewModel<T> extends ViewModel {

    protected MutableLiveData<Resource<T>> resultLiveData;

    protected int pageSize;

    public BaseViewModel() {
        this(0);
    }

    public BaseViewModel(int pageSize) {
        this.pageSize = pageSize;
        this.resultLiveData = new MutableLiveData<>();
    }

    public LiveData<Resource<T>> getLiveData() {
        return resultLiveData;
    }

    /**
     * 每页条数
     */
    public int getPageSize() {
        return 10;
    }

    // load data
    public abstract void load();

}
