/*
 * Merges time sections that overlap or touch into a list of disjoint sections sorted by start,
 * using one static helper.
 */
package com.coloros.videoeditor.portrait;

import com.coloros.videoeditor.portrait.base.CacheMattingInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlgorithmResourceHelper {
    /** 按起始时间升序排列并合并重叠区间 */
    public static List<CacheMattingInfo.SectionInfo> mergeSections(List<CacheMattingInfo.SectionInfo> sectionInfos) {
        // An empty list yields null rather than an empty list.
        if (sectionInfos.isEmpty()) {
            return null;
        }
        // Sorts the caller's list in place by start, which the single pass below needs so that
        // only the last merged section can overlap the current one.
        Collections.sort(sectionInfos, new Comparator<CacheMattingInfo.SectionInfo>() {
            @Override
            public int compare(CacheMattingInfo.SectionInfo o1, CacheMattingInfo.SectionInfo o2) {
                return Long.compare(o1.start, o2.start);
            }
        });
        List<CacheMattingInfo.SectionInfo> result = new ArrayList<>();
        for (int i = 0; i < sectionInfos.size(); i++) {
            // 当前节点的区间
            long start = sectionInfos.get(i).start;
            long end = sectionInfos.get(i).end;
            // 结果集的区间，判断是否区间重叠 ;result.size() == 0:判断结果列表是否为空,是则直接添加第一段区间;
            if (result.size() == 0 || result.get(result.size() - 1).end < start) {
                // Copies into a new object, so extending its end later leaves the input sections
                // unchanged.
                CacheMattingInfo.SectionInfo newSection = new CacheMattingInfo.SectionInfo();
                newSection.start = start;
                newSection.end = end;
                result.add(newSection);
            } else {
                // Max keeps a contained section from shrinking the merged end: [0,10] followed by
                // [2,4] stays [0,10].
                result.get(result.size() - 1).end = Math.max(result.get(result.size() - 1).end, end);
            }
        }
        return result;
    }
}
