/*
 * Plain mutable holder for one locally stored tone: an int key, a list position, a string tone id,
 * three name strings, two long timestamps and an icon path. Each field has a matching getter and
 * setter that stores or returns the value unchanged, and toString prints all nine fields.
 */
package com.coloros.videoeditor.textRead.bean;

/*
 * acquire tone from local database entity
 */
public class ToneDbEntity {
    /**
     * Primary key
     */
    private int id;


    /**
     * list position
     */
    private int position;


    /**
     *  tone id
     */
    private String toneId;

    /**
     *  tone EN name
     */
    private String enName;

    /**
     * tone CH name
     */
    private String chName;

    /**
     * tone ZH name
     */
    private String zhName;

    /**
     * acquire tone time
     */
    private long createTime;

    /**
     * Recently operated
     */
    private long updateTime;

    /**
     * tone icon path
     */
    private String iconPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Position is stored exactly as given; nothing here checks its range or whether two entities
     * share the same position.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getToneId() {
        return toneId;
    }

    /**
     * The tone id is kept as passed, null included; unlike ToneListEntity.getToneId, this getter
     * and setter do no normalising.
     */
    public void setToneId(String toneId) {
        this.toneId = toneId;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getChName() {
        return chName;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }

    public String getZhName() {
        return zhName;
    }

    public void setZhName(String zhName) {
        this.zhName = zhName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    @Override
    public String toString() {
        // The labels carry an "m" prefix that the fields themselves do not have, and each string
        // field is wrapped in single quotes, so a null name prints as 'null' and an empty one as
        // ''.
        return "ToneDbEntity{" +
                "mId=" + id +
                ", mPosition=" + position +
                ", mToneId='" + toneId + '\'' +
                ", mEnName='" + enName + '\'' +
                ", mChName='" + chName + '\'' +
                ", mZhName='" + zhName + '\'' +
                ", mCreateTime=" + createTime +
                ", mUpdateTime=" + updateTime +
                ", mIconPath='" + iconPath + '\'' +
                '}';
    }
}
