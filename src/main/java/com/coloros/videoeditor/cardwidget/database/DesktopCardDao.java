package com.coloros.videoeditor.cardwidget.database;

import com.coloros.common.room.dao.BaseDao;

import java.util.List;

/**
 * 表单的dao 文件
 */
public interface DesktopCardDao extends BaseDao {

    /**
     * Routes BaseDao's untyped insert to insertCard. Any object that is not a DesktopCardEntity
     * throws ClassCastException.
     */
    @Override
    default long insert(Object entity) {
        return insertCard((DesktopCardEntity) entity);
    }

    @Override
    default int update(Object entity) {
        return updateCard((DesktopCardEntity) entity);
    }

    long insertCard(DesktopCardEntity desktopCardEntity);

    List<DesktopCardEntity> getAllCards();

    /**
     * A card is identified only by both parts of the composite key.
     */
    DesktopCardEntity getCardByKey(int cardId, int cardType);

    String getLayoutName(int cardId, int cardType);

    int updateCard(DesktopCardEntity desktopCardEntity);

    int deleteByKey(int cardId, int cardType) ;
}
