/*
 * Holds one media file's source path, metadata and conversion state. FileConvertHelper fills and
 * updates it, and GuestDataSolver reads it to choose each item's final path.
 */
package com.coloros.videoeditor.editor.guest;

import java.util.List;

/**
 * Convert info for a single file
 */
public class ConvertInfo {
    public String srcFilePath;
    public String fileSystemPath;
    public String convertFilePath;
    public boolean needConvert;
    public boolean convertFileExists;
    public boolean convertFailed;
    public int mediaType;
    public long duration;
    public int width;
    public int height;
    public String mimeType;
    public List<String> labelNames;
    public long fileSize;
    public int rotation = 0;
}
