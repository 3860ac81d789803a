/*
 * Plain bean holding one transition name. The name is null until set, and toString prints it
 * quoted.
 */
package com.pribelio.requestconverter.data;

/**
 * The transition into a clip, named as the editor's transition resources are.
 */
public class Transition {
    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return "Transition{" + "mName='" + mName + '\'' + '}';
    }
}
