package com.coloros.common.sdkconfig.api;

import com.coloros.common.sdkconfig.data.SDKResourceBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server's interface for the downloadable SDK resources (engine effects, licences).
 */
public interface SDKConfigService {

    /**
     * Sends the resources the app holds ({name: version, ...} as JSON) and gets, for each, whether
     * a newer one is to be downloaded and where.
     */
    @POST("/sdk/checkVersionUpdate")
    Observable<List<SDKResourceBean>> requestVersionUpdate(@Body RequestBody body);
}
