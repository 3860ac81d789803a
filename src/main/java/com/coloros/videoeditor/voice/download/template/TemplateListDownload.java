/*
 * Makes sure the request ends up with enough template ids before the timelines are built. When the
 * requested ids are enough and already local, it passes them on unchanged. Otherwise it fetches
 * the server template list, drops requested ids the server no longer lists, and fills the
 * shortfall with randomly picked ids of the matching movie or non-movie kind. The network answer
 * arrives on a callback, so the caller waits on a latch that each callback path counts down, and
 * the chosen ids are written into the response for the next step.
 */
package com.coloros.videoeditor.voice.download.template;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

public class TemplateListDownload extends BaseTemplateDownload {
    private static final String TAG = "TemplateListDownload";

    public TemplateListDownload(int weight, int templateType) {
        super(weight, templateType);
    }

    @Override
    public Response process(Request request, Response response, Download.IProcessListener listener) {
        Debugger.logDebug(TAG, "download");
        return downloadTemplateList(request, response, listener);
    }

    /**
     * 数量补齐：
     * 比如需要下载5个模版ID，查询得到4个，则不足的1个用服务器随机下载一个补齐
     */
    private Response downloadTemplateList(Request request, Response response, Download.IProcessListener listener) {
        // The response gets the requested ids first, so the early return below still passes them
        // on.
        response.setTemplateIds(request.getTemplateIds());
        boolean checkNeedRequest = checkNeedRequestTemplateList(request);
        if (!checkNeedRequest) {
            Debugger.logError(TAG, "Not need to download template list");
            if (listener != null) {
                // No fetch is needed, so this step reports its whole weight as done at once.
                listener.onProgress(getWeight());
            }
            return response;
        }

        // Movie templates are chosen only when the aspect check passes and the request prefers
        // movies.
        boolean movieTemplate = PickerUtils.checkAspectRatio(request.getSelector().getPickerItemList(), request.isMovieTemplate()) && request.isPreferMovie();
        final List<Integer> templateIds = request.getTemplateIds();
        Debugger.logDebug(TAG, "templateListUpdate TemplateList,movieTemplate:" + movieTemplate + ",templateIdList:" + JsonUtil.toJson(templateIds));
        // The list from request.getTemplateIds() is edited in place below, by removing and adding
        // ids.
        response.setTemplateIds(templateIds);
        CountDownLatch countDownLatch = createLatch(1);
        final boolean finalMovieTemplate = movieTemplate;
        TemplateManager.getInstance().requestNetworkResourceV2(true,
                null, false, templateType,
                new OnLoadingListener<TemplateEntity>() {
                    @Override
                    public void onLoadingError(int error) {
                        Debugger.logError(TAG, "requestNetworkResource onLoadingError, errCode = " + error);
                        // On a network error the ids are cleared, so later steps see none, and the
                        // wait is released.
                        response.setTemplateIds(new ArrayList<Integer>());
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onLoadingFinish(int state, List<TemplateEntity> templateEntityList) {
                        // An empty or null server list is treated like an error: no ids are passed
                        // on.
                        if (templateEntityList == null || templateEntityList.isEmpty()) {
                            Debugger.logError(TAG, "requestNetworkResource onLoadingFinish, templateEntityList is empty");
                            countDownLatch.countDown();
                            response.setTemplateIds(new ArrayList<Integer>());
                            return;
                        }
                        int updateSize;
                        if (templateIds.isEmpty()) {
                            updateSize = request.getCount();
                        } else {
                            //查看本地templateEntity中是否有网络获取不到的模板id，如果有则remove
                            for (int i = templateIds.size() - 1; i >= 0; i--) {
                                int id = templateIds.get(i);
                                TemplateEntity targetTemplateEntity = findTemplateById(templateEntityList, id);
                                if (targetTemplateEntity == null) {
                                    Debugger.logError(TAG, "onLoadingFinish, targetTemplateEntity null, id:" + id);
                                    templateIds.remove(i);
                                }
                            }
                            // Example: count 5 with ids [1,2,3,4], where 4 is not on the server.
                            // Three ids remain, so updateSize is 5 - 3 = 2. It never goes below 0.
                            updateSize = Math.max(request.getCount() - templateIds.size(), 0);
                        }
                        Debugger.logDebug(TAG, "onLoadingFinish,updateSize：" + updateSize);
                        if (updateSize > 0) {
                            //筛选出templateEntityList中分辨率与movieTemplate相符且templateId不在templateIds中的模板
                            List<Integer> list = templateEntityList.stream()
                                    .filter(entity -> {
                                        boolean contains = templateIds.contains(entity.getTemplateId());
                                        if (finalMovieTemplate) {
                                            return entity.getIsMovieState() && !contains;
                                        } else {
                                            return !entity.getIsMovieState() && !contains;
                                        }
                                    }).map(templateEntity -> templateEntity.getTemplateId()).collect(Collectors.toList());
                            Debugger.logDebug(TAG, "onLoadingFinish,filter list：" + list);
                            //并从中随机抽取出updateSize个id加到templateIds
                            templateIds.addAll(pickRandom(list, updateSize));
                            Debugger.logDebug(TAG, "onLoadingFinish,randomTopic list：" + list);
                        }
                        response.setTemplateIds(templateIds);
                        if (listener != null) {
                            listener.onProgress(getWeight());
                        }
                        // The latch is counted down last, so the response and progress are set
                        // before process() returns.
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onItemUpdated(int state, TemplateEntity template) {

                    }

                    @Override
                    public void onItemLoaded(TemplateEntity template) {

                    }
                });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Debugger.logError(TAG, "await exception! msg = " + e.getMessage());
        }
        return response;
    }

    /**
     * Linear search by id; returns null when the server list has no such template.
     */
    private static TemplateEntity findTemplateById(List<TemplateEntity> templateEntityList, int targetTemplateId) {
        Debugger.logDebug(TAG, "target templateId = " + targetTemplateId);
        for (TemplateEntity entity : templateEntityList) {
            Debugger.logDebug(TAG, "entity.getTemplateId() = " + entity.getTemplateId());
            if (entity.getTemplateId() == targetTemplateId) {
                return entity;
            }
        }
        return null;
    }

    /**
     * A fetch is needed when the ids are null or empty, when fewer ids than the request count were
     * given, or when any id is not local or still needs downloading. Example: count 3 with ids
     * [7,8,9], all local and none needing download, gives false.
     */
    private boolean checkNeedRequestTemplateList(Request request) {
        List<Integer> templateId = request.getTemplateIds();
        if (templateId == null) {
            Debugger.logError(TAG, "checkNeedRequestTemplateList, templateId:null ");
            return true;
        }
        if (templateId.isEmpty() || request.getCount() > templateId.size()) {
            Debugger.logError(TAG, "checkNeedRequestTemplateList, templateId:" + JsonUtil.toJson(templateId));
            return true;
        }
        for (Integer id : templateId) {
            Template template = TemplateManager.getInstance().getTemplate(id);
            if (template == null || TemplateManager.getInstance().isNeedDownload(template.getEntity())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancel() {

    }

    /**
     * 从list中随机挑选num个数据
     * @param list 待随机挑选的list
     * @param num 挑选的个数
     * @param <T> 泛型
     * @return 随机挑选的数据
     */
    public static <T> List<T> pickRandom(List<T> list, int num) {
        // A null list yields a new empty list.
        if (list == null) {
            return new ArrayList<>();
        }
        if (list.size() < num) {
            // When there are fewer items than asked for, the same list object is returned,
            // unshuffled.
            return list;
        }
        int[] randomNums = new int[num];
        int[] sourceFlag = new int[list.size()];

        // 从原序列中随机抽取下标，第一位从len中产生，
        // 第二位从len-1中产生，第三位从len-2中产生，以此类推
        int len = list.size();
        // Sampling without replacement: each round draws temp in [0, len), then walks sourceFlag
        // and takes the temp-th slot not yet marked -1. Example: with 4 items and num 2, a first
        // draw of 2 takes index 2. With len 3 the free slots are 0, 1 and 3, so a second draw of 2
        // takes index 3.
        for (int i = 0; i < num; i++) {
            int temp = (int) (Math.random() * len);
            int index = -1;
            for (int j = 0; j < sourceFlag.length; j++) {
                if (sourceFlag[j] != -1) {
                    index++;
                    if (index == temp) {
                        sourceFlag[j] = -1;
                        randomNums[i] = j;
                    }
                }
            }
            len--;
        }

        // Items come back in draw order, not list order.
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < num; i++) {
            result.add(list.get(randomNums[i]));
        }
        return result;
    }

}
