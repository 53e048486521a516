// Stand-in for com.optimizely.utils.OptimizelyThreadPoolExecutor (Optimizely Android SDK), which
// no registry serves: one shared single-thread executor for the SDK's background work; its thread
// ends when idle.
package com.optimizely.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OptimizelyThreadPoolExecutor extends ThreadPoolExecutor {

    private static OptimizelyThreadPoolExecutor instance;

    private OptimizelyThreadPoolExecutor() {
        super(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }

    public static synchronized OptimizelyThreadPoolExecutor instance() {
        if (instance == null) {
            instance = new OptimizelyThreadPoolExecutor();
        }
        return instance;
    }
}
