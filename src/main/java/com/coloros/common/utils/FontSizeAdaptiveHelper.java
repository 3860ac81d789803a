/*
 * Sets a TextView to auto-size uniformly between minTextSize and maxTextSize with a step
 * granularity of 1, ellipsizing at the end. The shorter overloads fill in one line, no width
 * limits and mode 1.
 */
package com.coloros.common.utils;

import android.text.TextUtils;
import android.widget.TextView;

public class FontSizeAdaptiveHelper {
    public static void applyAutoSize(TextView textView,int maxTextSize,int minTextSize){
        applyAutoSize(textView,maxTextSize,minTextSize, 1,0,0);
    }

    public static void applyAutoSize(TextView textView,int maxTextSize,int minTextSize,int maxLines, int maxWidth, int minWidth) {
        applyAutoSize(textView,maxTextSize,minTextSize,maxLines,maxWidth,minWidth,1);
    }

    public static void applyAutoSize(TextView textView, int maxTextSize, int minTextSize, int maxLines, int maxWidth, int minWidth, int MXDpi) {
        if(maxWidth!=0)
            textView.setMaxWidth(maxWidth);
        if(minWidth!=0)
            textView.setMinWidth(minWidth);
        // MXDpi 1 fixes the line count and 2 only caps it; other values leave the lines alone.
        // Widths of 0 are skipped above.
        if(1==MXDpi){
            textView.setLines(maxLines);
        }else if(2==MXDpi){
            textView.setMaxLines(maxLines);
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setAutoSizeTextTypeUniformWithConfiguration(minTextSize, maxTextSize, 1, 1);
    }
}
