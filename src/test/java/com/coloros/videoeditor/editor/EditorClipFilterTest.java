/*
 * Puts filters on a clip through editorControlView the way the filter panel's clip tab does, and
 * reads the clip's effect list back. The filter table is seeded with a two-entry catalogue before
 * the editor opens, because addFilterEffect is given only a file path and a strength, yet the
 * applied effect must carry the catalogue's id and English name. Only filter effects are counted,
 * so other effects on the clip leave the counts alone.
 */
package com.coloros.videoeditor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.helper.FilterTableHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A filter from the catalogue picked in the filter panel's clip tab goes onto the clip at
 * the playhead; a second pick replaces it, and "none" removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorClipFilterTest {

    /**
     * Builds a catalogue row whose file path follows from its name, e.g. "warm" gives
     * /data/filter/warm.cube; the id and name are what the applied effect must report.
     */
    private static FilterEntity filter(int id, String name) {
        FilterEntity entity = new FilterEntity();
        entity.setFilterId(id);
        entity.setEnName(name);
        entity.setFilePath("/data/filter/" + name + ".cube");
        entity.setIsBuiltin(1);
        return entity;
    }

    /**
     * Keeps the clip's non-null filter effects in list order and drops every other effect.
     */
    private static List<BaseVideoClipEffect> filtersOf(IVideoClip clip) {
        List<BaseVideoClipEffect> filters = new ArrayList<>();
        for (BaseVideoClipEffect effect : clip.getEffectList()) {
            if (effect != null && effect.isFilterEffect()) {
                filters.add(effect);
            }
        }
        return filters;
    }

    @Test
    public void pickedFilterGoesOnTheClipAndIsReplacedThenRemoved() throws Exception {
        FilterEntity warm = filter(21, "warm");
        FilterEntity film = filter(22, "film");
        List<FilterEntity> catalogue = new ArrayList<>();
        catalogue.add(warm);
        catalogue.add(film);
        FilterTableHelper.getInstance().insertAll(catalogue);
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        // The first clip of the main track, which sits at the playhead.
        IVideoClip clip = (IVideoClip) editor.editorEngine.getTimeline().getVideoTrack(0).getClip(0);

        // as EditorFilterLibraryState applies a pick on its clip tab
        editor.editorControlView.addFilterEffect(clip, warm.getFilePath(), 0.8f);
        List<BaseVideoClipEffect> filters = filtersOf(clip);
        assertEquals(1, filters.size());
        // Only warm's path and 0.8 were passed, so id 21 and "warm" come from the catalogue row
        // with that path.
        assertEquals(21, filters.get(0).getEffectId());
        assertEquals("warm", filters.get(0).getEnName());
        // The path itself is kept in the effect under the "Data File Path" key.
        assertEquals(warm.getFilePath(), filters.get(0).getStringValue("Data File Path"));
        assertEquals(0.8f, filters.get(0).getStrength(), 0.001f);

        // A second pick replaces the first: one filter is left, now with id 22.
        editor.editorControlView.addFilterEffect(clip, film.getFilePath(), 0.5f);
        filters = filtersOf(clip);
        assertEquals(1, filters.size());
        assertEquals(22, filters.get(0).getEffectId());
        // findFilterEffect returns that very effect object, not an equal copy.
        assertSame(filters.get(0), editor.editorControlView.findFilterEffect(clip));

        editor.editorControlView.removeFilterEffects(clip); // the "none" item
        assertNull(editor.editorControlView.findFilterEffect(clip));
    }
}
