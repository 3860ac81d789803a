/*
 * Declares card queries keyed by card id and type, and adapts BaseDao's insert and update to them.
 */
package com.coloros.videoeditor.cardwidget.database;

import com.coloros.common.room.dao.BaseDao;

import java.util.List;

/**
 * 表单的dao 文件
 */
public interface DesktopCardDao extends BaseDao<DesktopCardEntity> {

    /**
     * Routes BaseDao's insert to insertCard.
     */
    @Override
    default long insert(DesktopCardEntity entity) {
        return insertCard(entity);
    }

    @Override
    default int update(DesktopCardEntity entity) {
        return updateCard(entity);
    }

    long insertCard(DesktopCardEntity desktopCardEntity);

    List<DesktopCardEntity> getAllCards();

    DesktopCardEntity getCardByKey(int cardId, int cardType);

    String getLayoutName(int cardId, int cardType);

    int updateCard(DesktopCardEntity desktopCardEntity);

    int deleteByKey(int cardId, int cardType) ;

    /**
     * Unlike getCardByKey and deleteByKey, this method takes cardType first and cardId second, so
     * callers must pass the arguments in that order.
     */
    int getCurrentPosition(int cardType, int cardId);
}
