/*
 * Declares one method that returns a long update time for any implementing entity.
 */
package com.coloros.videoeditor.resource.room.entity;

public interface CollectUpdateTime {
    long getCollectUpdateTime();
}
