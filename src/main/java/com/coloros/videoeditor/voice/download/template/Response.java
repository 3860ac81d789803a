/*
 * Result carried from step to step in a chain: template ids, built timelines, a stop flag that
 * ends the chain early, and a map of extra values keyed by name. List setters copy into owned
 * lists, so a step can keep using the list it passed in.
 */
package com.coloros.videoeditor.voice.download.template;

import com.coloros.videoeditor.engine.base.interfaces.ITimeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Response {
    private List<Integer> templateIds = new ArrayList<>();
    private boolean stopped = false;
    private List<ITimeline> timelines = new ArrayList<>();
    private boolean success ;
    private Map<String,Object> extras= new HashMap<>();

    public List<Integer> getTemplateIds() {
        return templateIds;
    }

    public void setTemplateIds(List<Integer> templateIds) {
        this.templateIds.clear();
        this.templateIds.addAll(templateIds);
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<ITimeline> getTimelines() {
        return timelines;
    }

    public Response setTimelines(List<ITimeline> timelines) {
        this.timelines.clear();
        this.timelines.addAll(timelines);
        return this;
    }

    public <K,V> void putMap(String key, Map<K,V> map){
        extras.put(key,map);
    }

    /**
     * clsK and clsV only fix K and V for the caller. The stored value is cast without checking
     * against them, and a missing key gives null.
     */
    public <K,V> Map<K,V> getMap(String key,Class<? extends K> clsK, Class<? extends V> clsV){
        Object object = extras.get(key);
        if (object != null){
            try {
                return (Map<K, V>) object;
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }
}
