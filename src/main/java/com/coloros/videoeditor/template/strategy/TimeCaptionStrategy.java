/*
 * Uses the caption's content as a date pattern to format the current time. language 2 selects the
 * English locale; any other value uses the device locale.
 */
package com.coloros.videoeditor.template.strategy;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 解析时间文字策略
 *
 */
public class TimeCaptionStrategy extends CaptionStrategy {

    @SerializedName(value = "lan")
    private int language = 1;

    @Override
    protected String getContent() {
        Locale loc = getLocale(language);
        String str = "";
        try {
            // content is the SimpleDateFormat pattern, for example yyyy.MM.dd. An invalid pattern
            // throws, and the result is then an empty string.
            SimpleDateFormat sdf = new SimpleDateFormat(content, loc);
            str = sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }

    protected Locale getLocale(int language) {
        switch (language) {
            case 2:
                return Locale.ENGLISH;
            default:
                return Locale.getDefault();
        }
    }
}
