/*
 * A read-only Gson model of one category, whose id and name are filled only by deserialization
 * from "id" and "name", because no setter or constructor sets them.
 */
package com.coloros.common.pojo.pictorial;

import com.google.gson.annotations.SerializedName;

public class CategoryEntity {
    /**
     * 动画分类ID
     */
    @SerializedName("id")
    private String id;
    /**
     * 动画分类名称
     */
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "CategoryEntity{" +
                "id= '" + getId() +
                "\nname= '" + getName() + '\n' + '}';
    }
}
