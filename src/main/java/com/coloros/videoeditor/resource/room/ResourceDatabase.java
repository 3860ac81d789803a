/*
 * Declares the Room database that hands out one data-access object for each kind of editor
 * resource, from effects, stickers and fonts to music, templates, narration and AI tabs. The class
 * is abstract and holds no state or logic of its own. A concrete subclass must supply every
 * accessor, and callers reach each table only through the DAO an accessor returns.
 */
package com.coloros.videoeditor.resource.room;

import androidx.room.RoomDatabase;

import com.coloros.videoeditor.background.dao.BackgroundDao;
import com.coloros.videoeditor.caption.dao.CaptionCartoonDao;
import com.coloros.videoeditor.captiontemplate.dao.CaptionTemplateDao;
import com.coloros.videoeditor.resource.room.dao.AiTabDao;
import com.coloros.videoeditor.resource.room.dao.BannerDao;
import com.coloros.videoeditor.resource.room.dao.CaptionStyleDao;
import com.coloros.videoeditor.resource.room.dao.CartoonDao;
import com.coloros.videoeditor.resource.room.dao.CloudEffectDao;
import com.coloros.videoeditor.resource.room.dao.CloudEffectItemDao;
import com.coloros.videoeditor.resource.room.dao.FaceStickerDao;
import com.coloros.videoeditor.resource.room.dao.FilterDao;
import com.coloros.videoeditor.resource.room.dao.FontCategoryDao;
import com.coloros.videoeditor.resource.room.dao.FxCategoryDao;
import com.coloros.videoeditor.resource.room.dao.FxDao;
import com.coloros.videoeditor.resource.room.dao.MaterialTaskDao;
import com.coloros.videoeditor.resource.room.dao.MusicDao;
import com.coloros.videoeditor.resource.room.dao.MusicFavoriteDao;
import com.coloros.videoeditor.resource.room.dao.MusicInTemplateDao;
import com.coloros.videoeditor.resource.room.dao.NarratorDao;
import com.coloros.videoeditor.resource.room.dao.NarratorFavoriteDao;
import com.coloros.videoeditor.resource.room.dao.OverseaCaptionStyleDao;
import com.coloros.videoeditor.resource.room.dao.StickerCategoryDao;
import com.coloros.videoeditor.resource.room.dao.StickerDao;
import com.coloros.videoeditor.resource.room.dao.TaskDao;
import com.coloros.videoeditor.resource.room.dao.TemplateDao;
import com.coloros.videoeditor.resource.room.dao.TextReadDao;
import com.coloros.videoeditor.resource.room.dao.ThemeVideoDao;
import com.coloros.videoeditor.resource.room.dao.TransitionDao;
import com.coloros.videoeditor.resource.room.dao.UserActivityDao;
import com.coloros.videoeditor.resource.room.dao.VideoAudioDao;
import com.coloros.videoeditor.resource.room.dao.WonderfulStoryDao;

/**
 * RoomDatabase supplies the transactions, query execution and statement pool that DAO
 * implementations rely on; AiTabDao_Impl, for example, is handed a RoomDatabase and runs every
 * statement through it.
 */
public abstract class ResourceDatabase extends RoomDatabase {

    public abstract FxCategoryDao fxCategoryDao();

    public abstract StickerCategoryDao stickerCategoryDao();

    public abstract FontCategoryDao fontCategoryDao();

    /**
     * CaptionTemplateDao, BackgroundDao and CaptionCartoonDao are imported from feature packages
     * outside resource.room.dao, yet they are still reached through this database.
     */
    public abstract CaptionTemplateDao captionTemplateDao();

    public abstract MaterialTaskDao materialTaskDao();

    public abstract MusicDao musicDao();

    public abstract MusicFavoriteDao musicFavoriteDao();

    public abstract TemplateDao templateDao();

    public abstract FilterDao filterDao();

    public abstract TransitionDao transitionDao();

    public abstract CaptionStyleDao captionStyleDao();

    public abstract OverseaCaptionStyleDao overseaCaptionStyleDao();

    public abstract BannerDao bannerDao();

    public abstract UserActivityDao userActivityDao();

    public abstract StickerDao stickerDao();

    public abstract FaceStickerDao faceStickerDao();

    public abstract FxDao fxDao();

    public abstract CartoonDao cartoonDao();

    public abstract NarratorDao narratorDao();

    public abstract VideoAudioDao videoAudioDao();

    public abstract NarratorFavoriteDao narratorFavoriteDao();

    public abstract BackgroundDao backgroundDao();

    /**
     * Accessor for AI tab rows; its contract adds a bitmask lookup on show_type and clearTable,
     * which empties the aiTabEntity table in one transaction.
     */
    public abstract AiTabDao aiTabDao();

    public abstract CaptionCartoonDao captionCartoonDao();

    public abstract TaskDao taskDao();

    public abstract WonderfulStoryDao wonderfulStoryDao();

    public abstract ThemeVideoDao themeVideoDao();

    public abstract MusicInTemplateDao musicInTemplateDao();

    public abstract CloudEffectDao cloudEffectDao();

    public abstract CloudEffectItemDao cloudEffectItemDao();

    public abstract TextReadDao textReadDao();

}
