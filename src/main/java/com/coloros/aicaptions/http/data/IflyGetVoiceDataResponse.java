/*
 * Gson beans for recognition replies. The outer response wraps order info and a result string in a
 * content object. Result is the type SoloopLongCaptionsModuleImpl decodes an order's orderResult
 * text into, and it reaches down only to lattice entries whose best transcription is kept as a
 * string. Json1bestBean and its nested paragraph, result, sentence and word beans form a separate
 * tree that no field links to. Gson fills that tree only when text is decoded into Json1bestBean
 * directly, so reading single words takes a second decoding pass.
 */
package com.coloros.aicaptions.http.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 科大讯飞语音数据json bean
 */
public class IflyGetVoiceDataResponse {

    @SerializedName(value="code")
    private String code;

    @SerializedName(value="descInfo")
    private String descInfo;

    @SerializedName(value="content")
    private ContentBean content;

    public static class ContentBean {

        @SerializedName(value="orderInfo")
        private OrderInfoBean orderInfo;

        /**
         * Kept as raw text, so Gson does not descend into it while decoding this response.
         */
        @SerializedName(value="orderResult")
        private String orderResult;

        public static class OrderInfoBean {

            @SerializedName(value="failType")
            private int failType;

            @SerializedName(value="status")
            private int status;

            @SerializedName(value="orderId")
            private String orderId;

            @SerializedName(value="originalDuration")
            private int originalDuration;
        }
    }

    /**
     * Gson leaves a list null when its key is absent from the JSON, so callers must check
     * getLattice() and each nested list before iterating.
     */
    public static class Result {
        @SerializedName(value="lattice")
        private List<LatticeBean> lattice;

        public List<LatticeBean> getLattice() {
            return lattice;
        }

        public static class LatticeBean {


            /**
             * Gson maps json_1best to a plain string field, so a JSON object or array under that
             * key makes decoding fail rather than nesting it.
             */
            @SerializedName(value="json_1best")
            private String json1best;

            public String getJson1best() {
                return json1best;
            }

            /**
             * Not referenced by any field here, so Gson builds it only when some text is decoded
             * straight into this type.
             */
            public static class Json1bestBean {

                @SerializedName(value="st")
                private ParagraphBean paragraph;

                public ParagraphBean getParagraph() {
                    return paragraph;
                }

                public static class ParagraphBean {


                    /**
                     * bg and ed are read as longs, while the wb and we bounds further down are
                     * ints.
                     */
                    @SerializedName(value="bg")
                    private long beginTime;


                    @SerializedName(value="ed")
                    private long endTime;


                    @SerializedName(value="pa")
                    private double paragraphWeight;

                    @SerializedName(value="rt")
                    private List<ResultBean> results;

                    public long getBeginTime() {
                        return beginTime;
                    }

                    public long getEndTime() {
                        return endTime;
                    }

                    public List<ResultBean> getResults() {
                        return results;
                    }

                    public static class ResultBean {

                        @SerializedName(value="ws")
                        private List<SentenceBean> sentences;

                        public List<SentenceBean> getSentences() {
                            return sentences;
                        }

                        public static class SentenceBean {
                            /**
                             * Declared int, so a wb or we value above Integer.MAX_VALUE makes Gson
                             * fail to decode the whole result.
                             */
                            @SerializedName(value="wb")
                            private int wordBegin;

                            @SerializedName(value="we")
                            private int wordEnd;


                            @SerializedName(value="cw")
                            private List<WordBean> words;

                            public int getWordBegin() {
                                return wordBegin;
                            }

                            public int getWordEnd() {
                                return wordEnd;
                            }

                            public List<WordBean> getWords() {
                                return words;
                            }

                            public static class WordBean {
                                @SerializedName(value="w")
                                private String word;

                                /**
                                 * Kept as the raw string from the reply; nothing here interprets
                                 * it.
                                 */
                                @SerializedName(value="wp")
                                private String wordType;

                                @SerializedName(value="wc")
                                private float confidence;

                                public String getWord() {
                                    return word;
                                }

                                public String getWordType() {
                                    return wordType;
                                }


                            }
                        }
                    }
                }
            }
        }
    }
}
