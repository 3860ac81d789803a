/*
 * Chain step that tops up the response's timelines to the requested count. It collects the
 * template ids of timelines already built and marks the response stopped when there are enough.
 * Otherwise it recommends further loaded templates not already used, builds one base timeline,
 * applies each new template to it, and appends the results.
 */
package com.coloros.videoeditor.voice.download.template;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.data.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SafeguardTemplateDownload extends BaseTemplateDownload {
    public SafeguardTemplateDownload(int weight,int templateType) {
        super(weight,templateType);
    }

    @Override
    public Response process(Request request, Response response, IProcessListener listener) {
        Debugger.logDebug("SafeguardTemplateDownload","start download SafeguardTemplate");
        // Reset first so a stop flag left by an earlier step does not end the chain while this
        // step still has work.
        response.setStopped(false);
        List<Integer> preTemplateIds = response.getTimelines()
                .stream()
                .map( new Function<ITimeline, Integer>() {
                    @Override
                    public Integer apply(ITimeline iTimeline) {
                        return iTimeline.getTemplateId();
                    }
                })
                .collect(Collectors.toList());

        // Enough timelines already exist; stopping here makes DownloadChain skip any later steps.
        if(!preTemplateIds.isEmpty() && preTemplateIds.size() >= request.getCount()){
            response.setStopped(true);
            return response;
        }
        List<ITimeline> timelines = new ArrayList<>();
        timelines.addAll(response.getTimelines());

        // Example: a count of 3 with one existing timeline asks for 2 more.
        int itemCount = request.getCount() - preTemplateIds.size();
        //进行其他模板补齐
        List<Template> tempTemplateList = TemplateManager.getInstance().loadAllAvailableTemplateSync(templateType);
        List<Integer>  recommendList = new ArrayList<>();
        if (tempTemplateList != null) {
            // Excludes templates whose id matches an existing timeline, so no template is used
            // twice.
            List<Template> templates = tempTemplateList.stream()
                    .filter(t -> isNotInList(preTemplateIds, t))
                    .collect(Collectors.toList());
            List<Integer> extraTemplateList = recommendTemplateIds(request,templates, itemCount);
            if (extraTemplateList != null && !extraTemplateList.isEmpty()) {
                recommendList.addAll(extraTemplateList);
            }
            Debugger.logDebug("SafeguardTemplateDownload","downLoad, recommendList: " + JsonUtil.toJson(recommendList));
            if(!recommendList.isEmpty()){
                preTemplateIds.addAll(recommendList);
            }

        } else {
            Debugger.logError("SafeguardTemplateDownload","downLoad, templateList null");
        }
        Debugger.logDebug("SafeguardTemplateDownload","downLoad, responseIdList: " + JsonUtil.toJson(preTemplateIds));

        // One base timeline is built here and passed to every template application below.
        ITimeline originTimeline = createTimeline(request);
        for (Integer templateId : recommendList) {
            Template tail = TemplateManager.getInstance().getTemplate(templateId);
            // A template id that no longer resolves is skipped, so the response may end with fewer
            // timelines than the count.
            if (tail == null) {
                Debugger.logError("SafeguardTemplateDownload","use safeguardTemplate fail, template is null");
                continue;
            }
            ITimeline timeline = applyTailTemplate(tail, originTimeline, request.getSelector());
            timelines.add(timeline);
        }

        response.setTimelines(timelines);
        return response;
    }

    /**
     * Makes no asynchronous request and holds no latch, so there is nothing to cancel.
     */
    @Override
    public void cancel() {

    }

    /**
     * Raw list contains, comparing the template's id against the collected Integer ids.
     */
    private static boolean isNotInList(List list, Template t) {
        return !list.contains(t.getTemplateId());
    }

}
