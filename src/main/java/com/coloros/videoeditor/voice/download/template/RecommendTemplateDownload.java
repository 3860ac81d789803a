/*
 * Chain step that fills in recommended template ids. When the picked items pass the aspect-ratio
 * check and a movie is preferred, it picks ids locally from loaded templates. Otherwise, in mode
 * 3, it posts label counts and the voice text to the server, then blocks on a latch until the
 * reply, an error or cancel() releases it. Server ids go onto the Request, with a
 * template-to-topic map on the Response under "topic"; the local path puts its ids on the
 * Response.
 */
package com.coloros.videoeditor.voice.download.template;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.resource.data.RecommendTemplateBean;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.voice.download.respository.VoiceRepository;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RecommendTemplateDownload extends BaseTemplateDownload {
    /**
     * Subscription to the server request, kept so cancel() can dispose it.
     */
    private Disposable requestDispose;


    public RecommendTemplateDownload(int weight,int templateType) {
        super(weight,templateType);
    }

    @Override
    public Response process(Request request, Response response, IProcessListener listener) {
        UserSegmentSelector selector = request.getSelector();
        boolean checkAspectRatio = PickerUtils.checkAspectRatio(selector.getPickerItemList(), request.isMovieTemplate());
        Debugger.logDebug("RecommendTemplateDownload", "download RecommendTemplate,movieTemplate:" + checkAspectRatio);
        if (checkAspectRatio && request.isPreferMovie()) {
            return processMovieTemplate(request, response, listener);
        }

        int mode = request.getMode();
        VoiceRepository.VoiceRecommend voiceRecommend = new VoiceRepository.VoiceRecommend();
        HashMap<String, Integer> tags = null;
        // Modes 1 and 2 make no server request. Only mode 3 fills the payload, with its keywords
        // read from the "voice_data" extra.
        switch (mode) {
            case 1:
            case 2:
                countLabels(selector.getPickerItemList());
            break;
            case 3:
                tags = countLabels(selector.getPickerItemList());
                voiceRecommend.tags = tags;
                String voiceData = request.getExtra("voice_data");
                voiceRecommend.keywords = voiceData;
                break;
        }
        // A latch of one is counted down by the success callback, the error callback, cancel(), or
        // directly when no request is made.
        CountDownLatch countDownLatch = createLatch(1);
        // Progress starts at zero here and reaches the full weight in either callback, so the
        // chain total grows by this step's weight once the request settles.
        if (mode == 3) {
            if (listener != null) {
                listener.onProgress(weight * 0f);
            }
            requestDispose = VoiceRepository.getInstance().requestRecommendTemplateListOneWord(voiceRecommend).subscribe(new Consumer<RecommendTemplateBean>() {
                @Override
                public void accept(RecommendTemplateBean recommendTemplateBean) throws Exception {
                    Debugger.logDebug("RecommendTemplateDownload", "recommendTemplateBean: " + JsonUtil.toJson(recommendTemplateBean));
                    List<Integer> templateIdList = recommendTemplateBean.getTemplateIdList();
                    List<String> topicList = recommendTemplateBean.getTopicList();
                    HashMap<Integer,String> segments = new HashMap<>();
                    // A null or empty id list clears the request's ids; the topic map is still
                    // stored, just empty.
                    if (templateIdList == null || templateIdList.size() == 0) {
                        request.setTemplateIds(new ArrayList<Integer>());
                    } else {
                        List<Integer> validIds = new ArrayList<>();
                        // Example: ids [12, 0, 7] with topics ["a"] give valid ids [12, 7] and
                        // topic map {12: "a", 7: ""}. A zero id is dropped, and a missing topic at
                        // that index becomes an empty string.
                        for(int i = 0; i < templateIdList.size(); i ++){
                            int ooTemplateId = templateIdList.get(i);
                            String segmentId = "";
                            if (topicList != null && topicList.size() > i){
                                segmentId = topicList.get(i);
                            }
                            if (ooTemplateId != 0){
                                validIds.add(ooTemplateId);
                                segments.put(ooTemplateId,segmentId);
                            }
                        }
                        request.setTemplateIds(validIds);
                    }
                    response.putMap("topic",segments);
                    if (listener != null) {
                        listener.onProgress(getWeight());
                    }
                    countDownLatch.countDown();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On failure the step still reports its full weight and leaves the request
                    // with no ids, so the chain can go on.
                    Debugger.logError("RecommendTemplateDownload", "requestRecommendTemplateListOneWord onFailed,msg = " + throwable.getMessage());
                    if (listener != null) {
                        listener.onProgress(getWeight());
                    }
                    request.setTemplateIds(new ArrayList<Integer>());
                    countDownLatch.countDown();
                }
            });
        } else {
            // no request to wait for
            countDownLatch.countDown();
        }

        // Blocks the calling thread until the latch reaches zero. If interrupted, the response is
        // returned without waiting further.
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Debugger.logError("RecommendTemplateDownload", "await exception! msg = " + e.getMessage());
        }
        return response;
    }

    /**
     * Counts how many picked items carry each label. For example, items labeled [sea, sky] and
     * [sea] give {sea: 2, sky: 1}; items with null or empty label lists add nothing.
     */
    private HashMap<String, Integer> countLabels(ArrayList<PickerUtils.PickerItemInfo> pickerItemList) {
        HashMap<String, Integer> tags = new HashMap<>();
        for (PickerUtils.PickerItemInfo pickerItemInfo : pickerItemList) {
            List<String> labelNames = pickerItemInfo.labelNames;
            accumulateLabels(tags, labelNames);
        }
        return tags;
    }

    private void accumulateLabels(HashMap<String, Integer> tags, List<String> labelNames) {
        if (labelNames != null && !labelNames.isEmpty()) {
            for (String labelName : labelNames) {
                Integer value = tags.get(labelName);
                if (value != null) {
                    tags.put(labelName, value.intValue() + 1);
                } else {
                    tags.put(labelName, 1);
                }
            }
        }
    }

    /**
     * Loads templates of this step's type synchronously and picks request.getCount() of them with
     * no network call or latch, then reports the full weight.
     */
    private Response processMovieTemplate(Request request, Response response, IProcessListener listener){
        Debugger.logDebug("RecommendTemplateDownload","start download MovieTemplate");
        List<Template> templates = TemplateManager.getInstance().loadAllAvailableTemplateSync(templateType);
        List<Integer> list =  recommendTemplateIds(request,templates,request.getCount());
        if (listener != null){
            listener.onProgress(getWeight());
        }
        response.setTemplateIds(list);
        return response;
    }

    /**
     * Disposes a pending server request if there is one and releases a thread waiting on it.
     */
    @Override
    public void cancel() {
        // Clearing the field keeps a later cancel from disposing again. The latch is released
        // either way, so a waiting process() returns.
        if (requestDispose != null && !requestDispose.isDisposed()) {
            requestDispose.dispose();
            requestDispose = null;
        }
        releaseLatch();
    }
}
