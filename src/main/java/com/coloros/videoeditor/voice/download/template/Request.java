/*
 * Mutable input shared by every step of a chain: the user's segment selector, how many templates
 * to produce, movie preferences, a mode, an aspect ratio and string extras. Setters return this so
 * calls can be chained.
 */
package com.coloros.videoeditor.voice.download.template;

import com.coloros.videoeditor.template.UserSegmentSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Request {
    /**
     * Number of templates the steps aim for. There is no setter, so it stays 3.
     */
    private int count  = 3;//模板数量
    private List<Integer> templateIds = new ArrayList<>();//返回的模板id
    private boolean preferMovie = false ;
    private boolean movieTemplate ;

    private int mode;
    private UserSegmentSelector selector;
    /**
     * -1 keeps the builder's size; createTimeline only resizes when this is above zero.
     */
    private int aspectRatio = -1;

    private HashMap<String,String> extras = new HashMap<>();
    public int  getCount() {
        return count;
    }

    public boolean isPreferMovie() {
        return preferMovie;
    }
    public Request setPreferMovie(boolean preferMovie) {
        this.preferMovie = preferMovie;
        return this;
    }

    public int getAspectRatio() {
        return aspectRatio;
    }


    /**
     * RecommendTemplateDownload makes a server request only when this is 3.
     */
    public int getMode() {
        return mode;
    }

    public Request setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public List<Integer> getTemplateIds() {
        return templateIds;
    }

    /**
     * Copies into the owned list, so later changes to the argument do not carry over.
     * getTemplateIds returns that live list.
     */
    public Request setTemplateIds(List<Integer> templateIds) {
        this.templateIds.clear();
        this.templateIds.addAll(templateIds);
        return this;
    }

    public boolean isMovieTemplate() {
        return movieTemplate;
    }
    public Request setMovieTemplate(boolean movieTemplate) {
        this.movieTemplate = movieTemplate;
        return this;
    }

    public UserSegmentSelector getSelector() {
        return selector;
    }

    public Request setSelector(UserSegmentSelector selector) {
        this.selector = selector;
        return this;
    }

    public Request putExtra(String key,String value){
        extras.put(key,value);
        return this;
    }

    public String getExtra(String key){
        return  extras.get(key);
    }
}
