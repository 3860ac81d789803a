/*
 * Retrofit interface: one GET request returns the subtitle animation list as a single RxJava
 * emission.
 */
package com.coloros.oversea.preview.animatedfont;

import com.coloros.videoeditor.caption.pojo.CaptionCartoonBean;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;

public interface AnimatedFontService {
    @GET("/overseasHome/getSubtitleAnimation")
    Single<List<CaptionCartoonBean>> fetchSubtitleAnimations();
}
