package com.coloros.videoeditor.editor.ws;

import com.coloros.videoeditor.editor.data.BannerBean;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.GET;

/**
 * The interface when response banner
 *
 */

public interface CompileService {

    /**
     * to get banner resources
     *
     * @return List<BannerBean> banner bean
     */
    @GET("overseasHome/getBannerResourceBit")
    Flowable<List<BannerBean>> getBannerResources();
}
