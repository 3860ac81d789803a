/*
 * Pairs each environment code taken from EnvEnum with a display name, and valueOf(int) scans the
 * constants in declaration order, returning Unknown (code 99) for any code no constant carries.
 */
package com.coloros.common.utils.msp;

public enum MspEnv {
    // 环境
    Product(EnvEnum.ENV_RELEASE.value, "生产"),
    Test(EnvEnum.ENV_TEST.value, "测试"),
    Gray(EnvEnum.ENV_DEV.value, "开发"),
    Gamma(EnvEnum.ENV_GAMMA.value, "测试1"),

    Unknown(99, "未知");

    int value;
    String envName;

    MspEnv(int value, String envName) {
        this.value      = value;
        this.envName    = envName;
    }

    static MspEnv valueOf(int value) {
        for (MspEnv env : values()) {
            if (env.value == value) {
                return env;
            }
        }
        return MspEnv.Unknown;
    }
}
