/*
 * Measures elapsed milliseconds between checkpoints while the shared static debug flag is on.
 * startInit records the tag and both baselines. Each printLog logs the time since the previous
 * print with a running index, and printSumTime logs the time since startInit.
 */
package com.galvito.baselib.util;

/**
 * 用来输出时间打印数据, 时间戳单位为毫秒, 可以用来调试耗时方法,
 * 输出的日志只有在debug模式下才会输出日志
 */
public class RunTimeLogUtil {
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    private long startTime;
    private int index = 0;
    private long sumTime;
    private String tag;


    public void startInit(String tag) {
        // setDebug(true) must come before startInit, or the baselines stay zero and later prints
        // measure from zero.
        if (isDebug) {
            Logs.d(String.format("%s---runTime--startInit----", tag));
            startTime = System.currentTimeMillis();
            sumTime = startTime;
            this.tag = tag;
            index = 0;
        }
    }

    public void printLog() {
        printLog("");
    }

    public void printSumTime() {
        printSumTime("");
    }

    public void printLog(String msg) {

        if (isDebug) {
            // Example: with startInit at 1000 ms, printLog at 1250 logs index 1 and 250, and a
            // second call at 1300 logs index 2 and 50; printSumTime at 1400 would log 400.
            Logs.d(String.format("%s---%d, time: %d --> %s", tag, ++index, System.currentTimeMillis() - startTime, "" + msg));
            startTime = System.currentTimeMillis();
        }
    }

    public void printSumTime(String msg) {
        if (isDebug) {
            Logs.d(String.format("%s---sum 总时长: %d --> %s", tag, System.currentTimeMillis() - sumTime, "" + msg));
            startTime = System.currentTimeMillis();
        }
    }
}
