/*
 * Thin instance wrapper that answers the test-environment question through EnvironmentManager and
 * the test-package question through SystemUtils.isCompatible.
 */
package com.coloros.common.environment;

import com.coloros.common.utils.SystemUtils;

public class EnvironmentHolder {

    public boolean isTestEnvironment() {
        return EnvironmentManager.getInstance().isTestEnvironment();
    }

    public boolean isTestPackage() {
        return SystemUtils.isCompatible();
    }
}
