/*
 * Holds one download's progress, state, size and a caller-defined tag; state starts at 1.
 */
package com.coloros.oversea.preview;

public class DownloadInfo {
    public int progress;
    public int state = 1;
    public int size;
    public Object tag;
}
