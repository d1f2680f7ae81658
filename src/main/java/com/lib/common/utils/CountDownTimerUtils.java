/*
 * Runs keyed countdowns on one shared background Timer thread. Adding a key cancels and replaces
 * any task already under it. Each task counts elapsed time in 1000 ms steps and calls onTick once
 * a second until its duration is reached; it then drops itself from the map and calls onFinished.
 * Every map change happens under the instance lock, while listener calls run on the timer thread
 * outside that lock.
 */
package com.lib.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 按 key 管理的倒计时：每秒在计时线程上回调一次 onTick，到时回调 onFinished（时长 -1 表示不限时）
 */
public class CountDownTimerUtils {

    private static final long INTERVAL = 1000L;

    private static CountDownTimerUtils instance;

    /**
     * A daemon thread, so a pending countdown does not keep the process alive; all tasks share
     * this one thread, so a slow listener delays every other key's callbacks.
     */
    private final Timer timer = new Timer("CountDownTimerUtils", true);
    /**
     * Holds the live task for each key; an entry leaves through removeCountDownProject, through
     * replacement by a new task for the key, or through the task itself when it finishes.
     */
    private final Map<String, TimerTask> projects = new HashMap<>();

    public static synchronized CountDownTimerUtils getInstance() {
        if (instance == null) {
            instance = new CountDownTimerUtils();
        }
        return instance;
    }

    /**
     * 添加倒计时，同一个 key 的旧倒计时被替换
     */
    public synchronized void addCountDownProject(final CountDownTimerData data) {
        removeCountDownProject(data.key);
        TimerTask task = new TimerTask() {
            // Elapsed milliseconds, changed only inside run, which the single timer thread calls.
            private long passed;

            @Override
            public void run() {
                passed += INTERVAL;
                // The first run comes one interval after scheduling. So for millis 3000, onTick
                // fires at 1 s and 2 s and onFinished at 3 s; any millis up to 1000, including
                // zero or a negative value other than -1, finishes on the first run with no tick.
                if (data.millis != -1 && passed >= data.millis) {
                    cancel();
                    synchronized (CountDownTimerUtils.this) {
                        // The two-argument remove drops the entry only while it still maps to this
                        // task, so a newer task added under the same key keeps its place.
                        projects.remove(data.key, this);
                    }
                    if (data.listener != null) {
                        data.listener.onFinished(data.key);
                    }
                    return;
                }
                if (data.listener != null) {
                    data.listener.onTick(data.key);
                }
            }
        };
        projects.put(data.key, task);
        timer.schedule(task, INTERVAL, INTERVAL);
    }

    /**
     * 停止并移除该 key 的倒计时
     */
    public synchronized void removeCountDownProject(String key) {
        TimerTask old = projects.remove(key);
        if (old != null) {
            old.cancel();
        }
    }

    public static class CountDownTimerData {
        private final String key;
        private final long millis;
        private final CountDownTimerListener listener;

        /**
         * @param millis 时长（毫秒），-1 表示不限时
         */
        public CountDownTimerData(String key, long millis, CountDownTimerListener listener) {
            this.key = key;
            this.millis = millis;
            this.listener = listener;
        }
    }

    public interface CountDownTimerListener {
        void onTick(String key);

        void onFinished(String key);
    }
}
