// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.*), which no registry serves: it hands
// on to the served 2.x (io.github.scwang90 refresh-layout-kernel / refresh-footer-classics 2.0.5,
// package com.scwang.smart.refresh.*).
package com.scwang.smartrefresh.layout.constant;

/**
 * 1.x SpinnerStyle: its constants (Translate, Scale, FixedBehind, FixedFront, MatchLayout), values
 * and ordinal are the inherited 2.x ones, so they are the very objects the 2.x layout compares.
 */
public class SpinnerStyle extends com.scwang.smart.refresh.layout.constant.SpinnerStyle {
    private SpinnerStyle() {
        super(0, false, false);
    }
}
