/*
 * Keeps registered module lifecycles in a static list that is created on first register. initAll
 * sorts them by priority and calls each init, so modules must be registered before initAll runs.
 */
package com.coloros.common.lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ModuleLifecycleManager {
    private static ArrayList<ModuleLifecycle> lifecycles;

    // 注册
    public static <T extends ModuleLifecycle> void register(T t) {
        if (lifecycles == null) {
            lifecycles = new ArrayList<ModuleLifecycle>();
        }
        // An entry already in the list (by equals) is skipped, so registering the same instance
        // twice adds it only once.
        if (!lifecycles.contains(t)) {
            lifecycles.add(t);
        }
    }

    // 初始化
    public static void initAll() {
        if(lifecycles == null || lifecycles.isEmpty()) {
            return;
        }
        // 优先级排序
        Collections.sort(lifecycles, new Comparator<ModuleLifecycle>() {
            @Override
            public int compare(ModuleLifecycle o1, ModuleLifecycle o2) {
                // Higher priority sorts first, and Collections.sort is stable. For example,
                // priorities 0, 5, 0 run as 5, then both 0s in the order they were registered.
                if(o1.priority < o2.priority) {
                    return 1;
                } else if(o1.priority > o2.priority) {
                    return -1;
                }
                return 0;
            }
        });
        // 依次init初始化
        for(ModuleLifecycle module : lifecycles) {
            module.init();
        }
    }
}
