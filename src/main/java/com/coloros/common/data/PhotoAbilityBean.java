/*
 * Pairs an ability name with its raw byte data. The array is stored and returned as the same
 * reference, not copied.
 */
package com.coloros.common.data;

public class PhotoAbilityBean {
    private String abilityName;
    private byte[] abilityData;

    public PhotoAbilityBean(String name, byte[] data) {
        abilityName = name;
        abilityData = data;
    }

    public String getAbilityName() {
        return abilityName;
    }

    public byte[] getAbilityData() {
        return abilityData;
    }
}
