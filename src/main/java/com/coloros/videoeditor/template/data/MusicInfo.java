/*
 * Holds one song's file path, id, localized names, length and cut points, copied from a
 * MusicEntity when constructed. The cut point string is turned into an increasing list by
 * parseCutPoints, and the getters return the stored values.
 */
package com.coloros.videoeditor.template.data;

import android.text.TextUtils;

import com.coloros.videoeditor.resource.room.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐信息
 */
public class MusicInfo {
    /**
     * music duration，单位：微秒(us)
     */
    private long durationMicros;
    /**
     * music file path
     */
    private String filePath;
    private int songId;

    /**
     * 剪切点列表，单位：微秒(us)
     */
    private List<Long> cutPointList;

    private String zhName;
    private String chName;
    private String enName;

    /**
     * 构造函数
     * @param musicEntity musicEntity
     */
    public MusicInfo(MusicEntity musicEntity) {
        filePath = musicEntity.getFilePath();
        songId = musicEntity.getSongId();
        // The entity's length is multiplied by 1,000,000, so 30 becomes 30,000,000 us.
        durationMicros = musicEntity.getTimeLength() * 1000000L;
        cutPointList = MusicInfo.parseCutPoints(musicEntity.getCutPointPosition());
        zhName = musicEntity.getZhName();
        chName = musicEntity.getChName();
        enName = musicEntity.getEnName();
    }

    /**
     * 分割剪切点字符串
     * @param cutPointString cutPointString
     * @return List<Long>
     */
    public static List<Long> parseCutPoints(String cutPointString) {
        // Strings that are empty or shorter than 4 characters give an empty list. Tokens are split
        // on commas and trimmed, and a token that is not a number is skipped after its stack trace
        // is printed. A value is kept only if it is greater than the last one kept, so the list is
        // strictly increasing. Example: "1000, 500, 2000, x" gives [1000, 2000].
        List<Long> clipCutList = new ArrayList<>();
        if (TextUtils.isEmpty(cutPointString) || cutPointString.length() < 4) {
            return clipCutList;
        }
        String[] dateBase = cutPointString.split(",");
        if (null != dateBase) {
            for (String aDateBase : dateBase) {
                try {
                    long mTemp = Long.parseLong(aDateBase.trim());
                    if (clipCutList.size() == 0  || mTemp > clipCutList.get(clipCutList.size() - 1)) {
                        clipCutList.add(mTemp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return clipCutList;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns the stored list itself, so changes made by a caller affect this object.
     */
    public List<Long> getCutPointList() {
        return cutPointList;
    }

    public long getDuration() {
        return durationMicros;
    }

    public String getZhName() {
        return zhName;
    }

    public String getChName() {
        return chName;
    }

    public String getEnName() {
        return enName;
    }

    public int getSongId() {
        return songId;
    }

    @Override
    public String toString() {
        return "MusicInfo{" +
                "duration:" + durationMicros +
                ", path:" + filePath +
                ", musicId:" + songId +
                ", clipPointList:" + cutPointList +
                '}';
    }
}
