/*
 * Maps integer environment codes to named environments, and valueOf(int) turns any code outside 1
 * to 3, including negatives, into ENV_RELEASE.
 */
package com.coloros.common.utils.msp;

public enum  EnvEnum {
    // 环境
    ENV_RELEASE(0),
    ENV_TEST(1),
    ENV_DEV(2),
    ENV_GAMMA(3);

    public int value;
    EnvEnum(int v) {
        value = v;
    }

    public static EnvEnum valueOf(int v) {
        switch (v) {
            case 0:
            default:
                return ENV_RELEASE;
            case 1:
                return ENV_TEST;
            case 2:
                return ENV_DEV;
            case 3:
                return ENV_GAMMA;
        }
    }
}
