/*
 * Converts music and narrator records between their plain and favorite entity forms by copying
 * fields through setters. The music conversions move the same set of song, file and download
 * fields in both directions, either into a new object or into an existing favorite entity. The
 * narrator conversions carry only the song id, into the sound effect id. Null inputs yield null or
 * leave the target untouched.
 */
package com.coloros.videoeditor.resource.util;

import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicFavoriteEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorFavoriteEntity;

/**
 * 实体转换工具类
 */
public class EntityUtil {
    /**
     * 将MusicFavoriteEntity转为MusicEntity
     */
    public static MusicEntity toMusicEntity(MusicFavoriteEntity entity) {
        if (entity == null) {
            return null;
        }
        MusicEntity musicEntity = new MusicEntity();
        // The fields copied from here on mirror toMusicFavoriteEntity and copyMusicEntity. A field
        // added to the entities has to be added to all three methods, or it is lost when
        // converting back and forth.
        musicEntity.setSongId(entity.getSongId());
        musicEntity.setZhName(entity.getZhName());
        musicEntity.setChName(entity.getChName());
        musicEntity.setEnName(entity.getEnName());
        musicEntity.setSinger(entity.getSinger());
        musicEntity.setTimeLength(entity.getTimeLength());
        musicEntity.setCutPointPosition(entity.getCutPointPosition());
        musicEntity.setIconUrl(entity.getIconUrl());
        musicEntity.setIconPath(entity.getIconPath());
        musicEntity.setFileUrl(entity.getFileUrl());
        musicEntity.setFilePath(entity.getFilePath());
        musicEntity.setDownloadState(entity.getDownloadState());
        musicEntity.setAutoDownload(entity.getAutoDownload());
        musicEntity.setIsBuiltin(entity.getIsBuiltin());
        musicEntity.setRemark(entity.getRemark());
        musicEntity.setVersion(entity.getVersion());
        musicEntity.setUpdateTime(entity.getUpdateTime());
        musicEntity.setSongType(entity.getSongType());
        musicEntity.setTripartiteSongId(entity.getTripartiteSongId());
        musicEntity.setFileMd5(entity.getFileMd5());
        musicEntity.setFileSize(entity.getFileSize());
        // A collect time of -1 is replaced by the favorite row's id. A row with id 7 and collect
        // time -1 gives 7, while a collect time of 1500 passes through as 1500.
        if (entity.getCollectTime() == -1) {
            musicEntity.setCollectTimeParam(entity.getId());
        } else {
            musicEntity.setCollectTimeParam(entity.getCollectTime());
        }
        return musicEntity;
    }

    /**
     * 将MusicEntity转为MusicFavoriteEntity
     */
    public static MusicFavoriteEntity toMusicFavoriteEntity(MusicEntity entity) {
        if (entity == null) {
            return null;
        }
        // This method sets no id or collect time on the new favorite entity, so those keep
        // whatever the MusicFavoriteEntity constructor gives them, and toMusicEntity later reads
        // those values.
        MusicFavoriteEntity musicFavoriteEntity = new MusicFavoriteEntity();
        musicFavoriteEntity.setSongId(entity.getSongId());
        musicFavoriteEntity.setZhName(entity.getZhName());
        musicFavoriteEntity.setChName(entity.getChName());
        musicFavoriteEntity.setEnName(entity.getEnName());
        musicFavoriteEntity.setSinger(entity.getSinger());
        musicFavoriteEntity.setTimeLength(entity.getTimeLength());
        musicFavoriteEntity.setCutPointPosition(entity.getCutPointPosition());
        musicFavoriteEntity.setIconUrl(entity.getIconUrl());
        musicFavoriteEntity.setIconPath(entity.getIconPath());
        musicFavoriteEntity.setFileUrl(entity.getFileUrl());
        musicFavoriteEntity.setFilePath(entity.getFilePath());
        musicFavoriteEntity.setDownloadState(entity.getDownloadState());
        musicFavoriteEntity.setAutoDownload(entity.getAutoDownload());
        musicFavoriteEntity.setIsBuiltin(entity.getIsBuiltin());
        musicFavoriteEntity.setRemark(entity.getRemark());
        musicFavoriteEntity.setVersion(entity.getVersion());
        musicFavoriteEntity.setUpdateTime(entity.getUpdateTime());
        musicFavoriteEntity.setSongType(entity.getSongType());
        musicFavoriteEntity.setTripartiteSongId(entity.getTripartiteSongId());
        musicFavoriteEntity.setFileMd5(entity.getFileMd5());
        musicFavoriteEntity.setFileSize(entity.getFileSize());
        return musicFavoriteEntity;
    }

    /**
     * Only the song id is carried, stored as the sound effect id; every other field keeps the
     * value the NarratorFavoriteEntity constructor gives it.
     */
    public static NarratorFavoriteEntity toNarratorFavoriteEntity(NarratorEntity entity) {
        if (entity == null) {
            return null;
        }
        NarratorFavoriteEntity favoriteEntity = new NarratorFavoriteEntity();
        favoriteEntity.setSoundEffectId(entity.getSongId());
        return favoriteEntity;
    }

    /**
     * Overwrites the shared music fields of an existing favorite entity in place, leaving its id
     * and collect time as they were, so those two values survive a refresh. If either argument is
     * null, nothing is written.
     */
    public static void copyMusicEntity(MusicFavoriteEntity musicFavoriteEntity, MusicEntity musicEntity) {
        if (musicFavoriteEntity == null || musicEntity == null) {
            return;
        }
        musicFavoriteEntity.setSongId(musicEntity.getSongId());
        musicFavoriteEntity.setZhName(musicEntity.getZhName());
        musicFavoriteEntity.setChName(musicEntity.getChName());
        musicFavoriteEntity.setEnName(musicEntity.getEnName());
        musicFavoriteEntity.setSinger(musicEntity.getSinger());
        musicFavoriteEntity.setTimeLength(musicEntity.getTimeLength());
        musicFavoriteEntity.setCutPointPosition(musicEntity.getCutPointPosition());
        musicFavoriteEntity.setIconUrl(musicEntity.getIconUrl());
        musicFavoriteEntity.setIconPath(musicEntity.getIconPath());
        musicFavoriteEntity.setFileUrl(musicEntity.getFileUrl());
        musicFavoriteEntity.setFilePath(musicEntity.getFilePath());
        musicFavoriteEntity.setDownloadState(musicEntity.getDownloadState());
        musicFavoriteEntity.setAutoDownload(musicEntity.getAutoDownload());
        musicFavoriteEntity.setIsBuiltin(musicEntity.getIsBuiltin());
        musicFavoriteEntity.setRemark(musicEntity.getRemark());
        musicFavoriteEntity.setVersion(musicEntity.getVersion());
        musicFavoriteEntity.setUpdateTime(musicEntity.getUpdateTime());
        musicFavoriteEntity.setSongType(musicEntity.getSongType());
        musicFavoriteEntity.setTripartiteSongId(musicEntity.getTripartiteSongId());
        musicFavoriteEntity.setFileMd5(musicEntity.getFileMd5());
        musicFavoriteEntity.setFileSize(musicEntity.getFileSize());
    }

    /**
     * In-place counterpart of toNarratorFavoriteEntity: only the sound effect id changes, and a
     * null on either side leaves everything untouched.
     */
    public static void copyNarratorEntity(NarratorFavoriteEntity narratorFavoriteEntity, NarratorEntity narratorEntity) {
        if (narratorFavoriteEntity == null || narratorEntity == null) {
            return;
        }
        narratorFavoriteEntity.setSoundEffectId(narratorEntity.getSongId());
    }
}
