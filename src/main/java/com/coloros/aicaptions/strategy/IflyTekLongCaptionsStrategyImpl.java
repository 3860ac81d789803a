/*
 * Turns speech-recognition lattices into caption entries grouped by audio file path. parseResult
 * parses each lattice's JSON into a paragraph, then walks its results, sentences and words,
 * building a caption text buffer. A caption is emitted when a word of type "p" arrives or when
 * adding the next word would push the buffer past bean.getType() characters. Any text left at the
 * end of a paragraph is emitted too. Each caption goes through addCaption, which asks the callback
 * to build a TransformData and appends it to captionMap under the file path, with
 * bean.getFileSize() added to both times. getCaptions wraps the map, and clear empties it between
 * runs.
 */
package com.coloros.aicaptions.strategy;

import android.text.TextUtils;

import com.coloros.aicaptions.ICreateCaptionsObjCallback;
import com.coloros.aicaptions.http.data.IflyGetVoiceDataResponse;
import com.coloros.aicaptions.model.AICaptionsParamBean;
import com.coloros.aicaptions.model.CaptionsObject;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IflyTekLongCaptionsStrategyImpl<TransformData> {
    /**
     * Keyed by audio file path; each list holds captions in the order parseResult emitted them.
     */
    private Map<String, List<TransformData>> captionMap = new HashMap<>();

    /**
     * 处理结果
     *
     * @param result  接口返回结果
     * @param bean    音频文件参数
     */
    public void parseResult(IflyGetVoiceDataResponse.Result result, ICreateCaptionsObjCallback<TransformData> callback,
            AICaptionsParamBean.AudioBean bean) {

        // A result with no lattice adds nothing, not even an empty list for the file.
        if (result.getLattice() == null) {
            return;
        }

        for (IflyGetVoiceDataResponse.Result.LatticeBean latticeBean : result.getLattice()) {
            //处理当前分片数据
            IflyGetVoiceDataResponse.Result.LatticeBean.Json1bestBean json1BestBean = JsonUtil.fromJsonType(latticeBean.getJson1best(),
                    new TypeToken<IflyGetVoiceDataResponse.Result.LatticeBean.Json1bestBean>() {
                    });

            // Skips a lattice whose JSON does not parse or has no paragraph; the other lattices
            // are still processed.
            if (json1BestBean == null || json1BestBean.getParagraph() == null) {
                continue;
            }

            long start = json1BestBean.getParagraph().getBeginTime();
            // The paragraph end is used only for the caption flushed after the word loop.
            long end = json1BestBean.getParagraph().getEndTime();

            //当前字幕文本
            StringBuilder captions = new StringBuilder();
            // True while the buffer is waiting for its first word, so that word resets the caption
            // start time.
            boolean isCaptions = true;
            for (IflyGetVoiceDataResponse.Result.LatticeBean.Json1bestBean.ParagraphBean.ResultBean resultBean :
                    json1BestBean.getParagraph().getResults()) {

                for (IflyGetVoiceDataResponse.Result.LatticeBean.Json1bestBean.ParagraphBean.ResultBean.SentenceBean sentenceBean : resultBean
                        .getSentences()) {

                    for (IflyGetVoiceDataResponse.Result.LatticeBean.Json1bestBean.ParagraphBean.ResultBean.SentenceBean.WordBean wordBean :
                            sentenceBean.getWords()) {

                        //第一段文字开始时间
                        if (isCaptions) {
                            isCaptions = false;
                            // Word offsets are scaled by 10 on top of the paragraph begin, e.g.
                            // begin 1000 and wordBegin 25 give start 1250.
                            start = json1BestBean.getParagraph().getBeginTime() + sentenceBean.getWordBegin() * 10L;
                        }

                        // Empty words are skipped after the start reset above, so an empty first
                        // word still sets the start time.
                        if (TextUtils.isEmpty(wordBean.getWord())) {
                            continue;
                        }

                        //遇到标点或超出长度时输出当前字幕
                        if ("p".equals(wordBean.getWordType())
                                || (captions.length() + wordBean.getWord().length() > bean.getType())) {
                            // Example: with type 10 and 8 buffered characters, a 3-character word
                            // gives 11 > 10, so the buffer is flushed here with end = paragraph
                            // begin + wordEnd * 10. A "p" word flushes the buffer, and the
                            // punctuation text itself is dropped.
                            addCaption(bean.getFilePath(), callback, captions.toString(), bean.getFileSize() + start,
                                    bean.getFileSize() + json1BestBean.getParagraph().getBeginTime() + sentenceBean.getWordEnd() * 10L);
                            captions = new StringBuilder();
                            isCaptions = true;
                            start = json1BestBean.getParagraph().getBeginTime() + sentenceBean.getWordEnd() * 10L;
                            // On a length overflow, the word that overflowed seeds the new buffer,
                            // and the start moves to its sentence's wordBegin.
                            if (!"p".equals(wordBean.getWordType())) {
                                captions.append(wordBean.getWord());
                                isCaptions = false;
                                start = json1BestBean.getParagraph().getBeginTime() + sentenceBean.getWordBegin() * 10L;
                            }
                        } else {
                            captions.append(wordBean.getWord());
                        }
                    }
                }
            }

            // Flushes what is left, using the paragraph end time instead of a word end.
            if (captions.length() > 0) {
                addCaption(bean.getFilePath(), callback, captions.toString(), bean.getFileSize() + start, bean.getFileSize() + end);
            }
        }
    }

    public CaptionsObject<TransformData> getCaptions() {
        return new CaptionsObject<>(captionMap);
    }

    public void clear() {
        captionMap.clear();
    }

    /**
     * Creates the file's list even when text is empty; an empty text or a null from the callback
     * adds nothing to it.
     */
    private void addCaption(String filePath, ICreateCaptionsObjCallback<TransformData> callback, String text, long begin, long end) {
        Debugger.logDebug("IflyLongStrategy", "buildCaptions: " + text
                + ",start:" + begin + ",end:" + end);

        List<TransformData> transList = captionMap.get(filePath);
        if (transList == null) {
            transList = new ArrayList<>();
            captionMap.put(filePath, transList);
        }

        TransformData data = null;
        if (!TextUtils.isEmpty(text)) {
            data = callback.createCaptionsObj(text, begin, end);
        }

        if (data != null) {
            transList.add(data);
        }
    }
}
