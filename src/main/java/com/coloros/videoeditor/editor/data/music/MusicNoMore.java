/*
 * Mutable holder for a single name string, set at construction and replaceable through setName.
 */
package com.coloros.videoeditor.editor.data.music;

public class MusicNoMore {
    private String name;

    public MusicNoMore(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
