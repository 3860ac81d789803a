/*
 * Pairs one StoryMemory with its media items. setItems stores the list and rewrites the memory's
 * labels to hold each item's index as text, in list order, so labels and items line up one to one.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy;

import com.coloros.videoeditor.gallery.data.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class MemoryData {
    private StoryMemory memory;
    private List<MediaItem> items;
    
    public MemoryData(StoryMemory memory) {
        this.memory = memory;
    }

    public StoryMemory getMemory() {
        return memory;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;

        fillMemoryItemIds(items);

    }

    /**
     * Clears any existing labels first, so null or empty items leave them empty, or still null if
     * there were none; items with indices 4 and 7 give labels "4" and "7".
     */
    private void fillMemoryItemIds(List<MediaItem> items) {
        StoryMemory storyMemory = this.memory;
        if (storyMemory == null) {
            return;
        }

        if (storyMemory.labels != null) {
            storyMemory.labels.clear();
        }

        if (items == null || items.isEmpty()) {
            return;
        }

        if (storyMemory.labels == null) {
            storyMemory.labels = new ArrayList<>();
        }
        for (int index = 0; index < items.size(); index++) {
            MediaItem item = items.get(index);
            this.memory.labels.add("" + item.getIndex());
        }
    }

    public List<MediaItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "MemoryData{" +
                "mStoryMemory=" + memory +
                '}';
    }
}
