package com.coloros.videoeditor.gallery.dataloader.strategy.impl;

import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.LocalImage;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumConstants;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumFolder;
import com.coloros.videoeditor.gallery.dataloader.strategy.IAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.gallery.util.GalleryUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects every image of a target year and builds a single memory from them. The target is the
 * current year when the folder is matched in December, or the previous year when matched in
 * January.
 */
public class YearEndAlbumLoader extends IAlbumLoader {
    private String label = AlbumConstants.Label.personLabel;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Set in filterFolder on the first match. Until then it stays -1, and onItemScanned collects
     * nothing.
     */
    private int targetYear = -1;
    private int targetMonth = -1;
    private AlbumFolder yearEndFolder;
    private List<MediaItem> yearEndItems;

    public YearEndAlbumLoader() {
        logTag = "YearEndAlbumLoader";
    }

    /**
     * Works only on items gathered by onItemScanned, so it must run after scanning. With fewer
     * than 10 items it reports finished with no data.
     */
    @Override
    public void startLoadData() {
        Debugger.logDebug(logTag, "startLoadDatas begin...");

        // Notify start complete to prepare album type.
        if (listener != null) {
            listener.onLoadStarted(getAlbumType());
        }

        // Move items to memory.
        if (yearEndItems == null || yearEndItems.isEmpty()) {
            if (listener != null) {
                listener.onLoadFinished(getAlbumType());
            }
            return;
        }

        // May be too short to proceed.
        if (yearEndItems.size() < 10) {
            if (listener != null) {
                listener.onLoadFinished(getAlbumType());
            }
            return;
        }

        // Split into memories.
        List<MemoryData> memories = new ArrayList<MemoryData>();
        List<MemoryData> yearEndMemories = splitIntoMemories(yearEndFolder, yearEndItems);
        if (yearEndMemories != null) {
            memories.addAll(yearEndMemories);
        }

        // The post process for proceed memories.
        List<MemoryData> list = postProcessMemories(memories);

        // Finish start load data processing.
        if (listener != null) {
            listener.onDataLoaded(getAlbumType(), list);
            listener.onLoadFinished(getAlbumType());
        }
        Debugger.logDebug(logTag, "startLoadDatas end...");
    }

    @Override
    protected List<AlbumFolder> getAlbumFolders() {
        return null;
    }

    @Override
    protected List<MemoryData> splitIntoMemories(AlbumFolder folder, List<MediaItem> items) {
        // Sort by time asc
        Collections.sort(items, (lhs, rhs) -> compareByTime(lhs, rhs));

        int size = items.size();
        // Need to split by weeks.
        List<MediaItem> currentWeek = new ArrayList<MediaItem>();
        long lastTime = -1;
        for (int i = 0; i < size; i++) {
            MediaItem item = items.get(i);
            // First add the first item.
            if (lastTime < 0) {
                // Picks at most 20 items, each at least 604,800,000 ms (7 days) after the last
                // picked one.
                if (currentWeek.size() < 20) {
                    currentWeek.add(item);
                    lastTime = item.getDuration();
                }
                continue;
            }
            // Next should skip for weekly.
            long nextTime = item.getDuration();
            if (nextTime <= 0) {
                // Ignore the invalid time case.
                continue;
            }

            // Skip items less than a week after the last picked one.
            if (nextTime - lastTime < 604800000L) {
                continue;
            }

            // Add finally if satisfy the conditions.
            if (currentWeek.size() < 20) {
                currentWeek.add(item);
                lastTime = item.getDuration();
            }
        }

        if (currentWeek.size() < 10) {
            // Build up the 10 items from original items with scale equation.
            currentWeek.clear();

            // Ten equal slots. For example, 25 items give scale 2 with offsets {0, 1}, which takes
            // indices 0 to 19. 10 to 19 items give scale 1, which takes indices 0 to 9. Items past
            // scale × 10 are never picked.
            int scale = size / 10;
            for (int i = 0; i < 10; i++) {
                // Pick the item indices within this scale range.
                int []value = null;
                if (scale == 2) {
                    value = new int[] { 0, 1 };
                } else if (scale == 1) {
                    value = new int[] { 0 };
                } else {
                    value = GalleryUtils.pickRandomNumbers(0, scale - 1, scale <= 1 ? 1 : 2);
                }

                if (value != null) {
                    int size2 = value.length;
                    for (int k = 0; k < size2; k++) {
                        int index = scale * i + value[k];
                        if (index < size) {
                            currentWeek.add(items.get(index));
                        }
                    }
                }
            }
        }


        // Check the item size at last, skip it if not to 10.
        size = currentWeek.size();
        // Returns null rather than an empty list; startLoadData checks for null.
        if (size < 10) {
            return null;
        }

        // Pack one group of memory together with those items.
        StoryMemory memory = new StoryMemory();
        memory.type = getAlbumType();
        memory.albumKey = folder.name;
        // Apply folder to current memory data to pack tag/title conditionally.
        applyFolderToMemory(memory, folder);
        memory.setCover(currentWeek.get(AlbumConstants.pickRandomIndex()));
        // All items count as images, because onItemScanned collects only LocalImage.
        memory.imageCount = size;
        memory.startTime = currentWeek.get(0).getDurationMs();
        memory.endTime = currentWeek.get(size - 1).getDurationMs();
        MemoryData memoryData = new MemoryData(memory);
        memoryData.setItems(currentWeek);
        // Return one model directly.
        return Collections.singletonList(memoryData);
    }

    /**
     * Ascending by time, using the sign of the long difference to avoid int overflow. Null items
     * compare equal.
     */
    private static int compareByTime(MediaItem lhs, MediaItem rhs) {
        if (lhs == null || rhs == null) {
            return 0;
        }

        long time = lhs.getDuration();
        long timelhs = time > 0 ? time : lhs.getDateTaken() * 1000L;
        time = rhs.getDuration();
        long timerhs = time > 0 ? time : rhs.getDateTaken() * 1000L;
        long diff = timelhs - timerhs;
        if (diff > 0) {
            return 1;
        } else  if (diff < 0) {
            return -1;
        }
        return 0;
    }

    @Override
    protected void applyFolderToMemory(StoryMemory memory, AlbumFolder folder) {
        memory.title = ContextUtil.getAppContext().getResources().getString(R.string.moment_year_end_title);
    }

    @Override
    public boolean filterFolder(AlbumFolder folder) {
        // The year-end type is only processed in the new year season.
        if (!AlbumConstants.isNewYearSeason()) {
            return super.filterFolder(folder);
        }

        // Folders not of type 96 are handled the normal way.
        if (folder.priority != 96) {
            return super.filterFolder(folder);
        }

        // Pick up the matching folder once and remember the current year and month.
        if (label.equalsIgnoreCase(folder.name)) {
            if (yearEndFolder == null) {
                // Read from a fresh calendar set to now, not the shared field that onItemScanned
                // sets to each image's time.
                Calendar now = Calendar.getInstance();
                targetYear = now.get(Calendar.YEAR);
                targetMonth = now.get(Calendar.MONTH) + 1;
                if (yearEndItems == null) {
                    yearEndItems = new LinkedList<MediaItem>();
                }

                yearEndFolder = new AlbumFolder(getAlbumType());
                yearEndFolder.name = folder.name;
                yearEndFolder.key = folder.key;
                yearEndFolder.formatTag = "1";
            }
            // Intercept the group yearly item.
            return true;
        }
        return super.filterFolder(folder);
    }

    @Override
    public void onItemScanned(MediaItem item) {
        // Non-images skip year-end collection but still get the base handling.
        if (!(item instanceof LocalImage)) {
            super.onItemScanned(item);
            return;
        }

        // Pick the image for Dec or Jan month.
        long time = item.getDuration();
        time = time > 0 ? time : item.getDateTaken() * 1000L;
        calendar.setTimeInMillis(time);
        int curYear = calendar.get(Calendar.YEAR);
        // Only the year is compared, so every image of the target year is collected, whatever its
        // month.
        if (targetMonth == 12) {
            if (targetYear == curYear) {
                // yearEndItems exists whenever targetMonth is 12 or 1, because filterFolder sets
                // both together.
                yearEndItems.add(item);
            }
        } else if (targetMonth == 1) {
            if (targetYear == curYear + 1) {
                yearEndItems.add(item);
            }
        }
        // Plus the original rule.
        super.onItemScanned(item);
    }

    @Override
    public int getAlbumType() {
        return 23333;
    }
}
