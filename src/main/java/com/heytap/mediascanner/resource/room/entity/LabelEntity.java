/*
 * Room reads and writes the private fields through these getters and setters. The unique index on
 * path means inserting a second row with an existing path fails, unless the insert names a
 * conflict strategy such as replace.
 */
package com.heytap.mediascanner.resource.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Map;

/**
 * The labels found for one media item (table labelEntity): its path (unique), label to score, and
 * media type. An id of 0 gets a new id on insert.
 */
@Entity(tableName = "labelEntity", indices = {@Index(value = {"path"}, unique = true)})
public class LabelEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private int id;

    @ColumnInfo(name = "path")
    private String path;

    // Room cannot store a Map column by itself, so a TypeConverter for Map<String, Float> must be
    // registered on the database.
    @ColumnInfo(name = "labels")
    private Map<String, Float> labels;

    @ColumnInfo(name = "mediaType")
    private int mediaType;

    // A row read back from the table carries its generated id here; before insert it is whatever
    // was set.
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Map<String, Float> getLabels() {
        return labels;
    }

    public void setLabels(Map<String, Float> labels) {
        this.labels = labels;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String toString() {
        return "LabelEntity{id=" + id + ", path=" + path + ", labels=" + labels + ", mediaType=" + mediaType + "}";
    }
}
