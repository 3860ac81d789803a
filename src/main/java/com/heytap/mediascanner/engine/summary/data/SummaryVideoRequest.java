/*
 * Describes one video summary job as a path plus a list of durations, and provides a builder that
 * collects such jobs while dropping repeated path and duration pairs. Every request the builder
 * creates carries exactly one duration, so one path requested at several durations becomes several
 * separate requests.
 */
package com.heytap.mediascanner.engine.summary.data;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummaryVideoRequest {
    private String path;
    private ArrayList<Long> durations;

    private SummaryVideoRequest(String path, ArrayList<Long> durations) {
        this.path = path;
        this.durations = durations;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<Long> getDurations() {
        return durations;
    }

    /**
     * A request needs a non-empty path and at least one duration; the engines skip any request
     * that fails this.
     */
    public boolean isValid() {
        return !TextUtil.isEmpty(path) && (durations != null && !durations.isEmpty());
    }

    public static SummaryRequestBuilder builder() {
        return new SummaryRequestBuilder();
    }

    public static class SummaryRequestBuilder {
        private final ArrayList<SummaryVideoRequest> requests = new ArrayList<>();

        /**
         * Records which durations have already been added for each path, and is used only to
         * detect duplicates.
         */
        private final HashMap<String, ArrayList<Long>> durationsByPath = new HashMap<>();

        private SummaryRequestBuilder() {

        }

        public SummaryRequestBuilder addRequest(String path, long duration) {
            synchronized (this) {
                // Example: adding (a.mp4, 10) twice keeps one request; adding (a.mp4, 20)
                // afterwards creates a second request, and the map then holds a.mp4 mapped to [10,
                // 20].
                if (durationsByPath.get(path) != null &&
                        durationsByPath.get(path).contains(duration)) {
                    Debugger.debug("SummaryRequestBuilder",
                            "add, has same request: file:" + path + ",duration: " + duration);
                    return this;
                }
            }

            ArrayList<Long> durations = new ArrayList<>();
            durations.add(duration);

            addRequest(new SummaryVideoRequest(path, durations));

            synchronized (this) {
                if (durationsByPath.get(path) == null) {
                    ArrayList<Long> tmp = new ArrayList<>();
                    tmp.add(duration);
                    durationsByPath.put(path, tmp);
                } else {
                    durationsByPath.get(path).add(duration);
                }
            }

            return this;
        }

        private SummaryRequestBuilder addRequest(SummaryVideoRequest request) {
            requests.add(request);
            return this;
        }

        public List<SummaryVideoRequest> getRequests() {
            // Returns the builder's own list, so later addRequest calls also appear in it.
            return requests;
        }
    }

}
