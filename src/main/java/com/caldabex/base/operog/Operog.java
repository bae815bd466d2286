/*
 * Buffers operation log entries in memory and writes them in batches to T_OPERATE_LOG from a
 * background thread. getInstance creates the single instance, whose constructor starts a writer
 * thread and a timer thread. The pendingLogs list is both their shared queue and their monitor.
 * log() appends an entry and wakes the writer once more than QUEUE_SIZE entries wait, while the
 * timer wakes it on a backing-off schedule. The static initializer seeds lastLogId from the
 * table's largest id, and each write increments it to form the new row id.
 */
package com.caldabex.base.operog;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import com.caldabex.base.util.Base;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public class Operog {
    /** 队列长度 */
    public static final int QUEUE_SIZE = 5;
    /** 最后的日志 Id */
    private static long lastLogId = 1;

    /**
     * 获取单例类对象
     * 
     * @return 单例类对象
     */
    public static synchronized Operog getInstance() {
        // The method is static synchronized, so concurrent first calls still build one instance
        // and start one pair of threads.
        if (instance == null) {
            instance = new Operog();
        }
        return instance;
    }

    /**
     * 提交日志
     * 
     * 
     * @param who
     *            操作者
     * @param what
     *            事件
     */
    public void log(String who, String what) {
        // Fills both description columns with empty strings.
        log(who, "", what, "");
    }

    /**
     * 提交日志
     * 
     * 
     * @param who
     *            操作者
     * @param whoDesc
     *            操作者说明
     * @param what
     *            事件
     * @param whatDesc
     *            事件说明
     */
    public void log(String who, String whoDesc, String what, String whatDesc) {
        // Uses the same monitor the writer waits on, so the add and the size check cannot
        // interleave with the writer's drain-and-clear.
        synchronized (pendingLogs) {
            pendingLogs.add(new LogEntry(who, whoDesc, what, whatDesc));
            if (pendingLogs.size() > QUEUE_SIZE) {
                pendingLogs.notify();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Operog operog = Operog.getInstance();

        Thread.sleep(300 * 1000);
        operog.log("A", "aaaa", "1", "1111");
    }

    /**
     * 私有构造函数，无法须从外部实例化
     */
    private Operog() {
        // Field initializers for pendingLogs, writer and timer run before this body, so both
        // threads start with non-null objects; they never end and are non-daemon, so they keep the
        // JVM running.
        new Thread(writer, "LogScanner").start();
        new Thread(timer, "LogTimer").start();
    }

    /**
     * 定时唤醒写日志线程
     */
    private class LogTimer implements Runnable {
        public void run() {
            // Sleep 300s 后开始工作
            try {
                // Until this first delay passes, queued entries are flushed only by the size
                // threshold in log().
                Thread.sleep(300 * 1000);
            }
            catch (Exception e) {}

            // When idle the interval doubles each round: 60, 120, 240, 480, 960, 1920 and then
            // 3840 seconds, where it stops because 3840 is not below 3600.
            int timeout = 60 * 1000;

            // 每次在 timeout 时间后执行
            while (true) {
                try {
                    Thread.sleep(timeout);
                }
                catch (Exception e) {
                    // An interrupted sleep skips the check and starts another sleep of the same
                    // length.
                    continue;
                }

                synchronized (pendingLogs) {
                    if (pendingLogs.size() > 0) {
                        // 如果 pendingLogs 包含数据则唤醒处理线程
                        // 重置 timeout
                        timeout = 60 * 1000;
                        pendingLogs.notify();
                    }
                    else {
                        // 达到 1 小时后不再翻倍
                        if (timeout < 3600 * 1000) {
                            timeout *= 2;
                        }
                    }
                }
            }
        }
    }

    /**
     * 写日志
     * 
     *
     */
    private class LogWriter implements Runnable {
        public void run() {
            while (true) {
                synchronized (pendingLogs) {
                    // The loop re-checks after every wake-up, so a notify that arrives when the
                    // list is empty puts the writer back to waiting.
                    while (pendingLogs.isEmpty()) {
                        try {
                            pendingLogs.wait();
                        }
                        catch (InterruptedException e) {
                            // Do nothing
                        }
                        catch (Exception e) {}
                    }

                    // One connection is opened per batch and held while every entry in the batch
                    // is written.
                    DBConnection conn = Base.newBusDB();
                    try {
                        conn.open();
                    }
                    catch (Exception e) {
                        // 数据库不可用时，等到定时器或下一批日志唤醒后再试
                        try {
                            // Waiting releases the monitor, and the entries stay queued; the next
                            // notify from log() or the timer leads to another open attempt through
                            // continue.
                            pendingLogs.wait();
                        }
                        catch (InterruptedException ie) {}
                        continue;
                    }
                    // The whole batch is written while holding the monitor, so callers of log()
                    // block until the batch is done.
                    for (LogEntry log : pendingLogs) {
                        try {
                            log.write(conn);
                        }
                        catch (Exception e) {
                            // A failed entry is only printed; the clear below removes it with the
                            // rest.
                            e.printStackTrace();
                        }
                    }
                    pendingLogs.clear();
                    try {
                        conn.close();
                    }
                    catch (Exception e) {}
                }
            }
        }
    }

    static {
        // 获取当前最大的日志 Id
        DBConnection conn = Base.newBusDB();
        try {
            // Runs once when the class loads, before any instance or thread exists.
            conn.query("SELECT MAX(\"id\") AS MAX_ID FROM T_OPERATE_LOG", new DBProcess() {
                public void process(ResultSet rs) throws Exception {
                    if (rs.next()) {
                        // On an empty table MAX gives SQL NULL, which getLong reads as 0, so write
                        // takes its else branch and starts at 1.
                        lastLogId = rs.getLong("MAX_ID");
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 操作行为日志记录类
     * 
     * 
     */
    @SuppressWarnings("unused")
    private class LogEntry {
        /** 操作者 */
        private String who;
        /** 操作者描述 */
        private String whoDesc;
        /** 时间 */
        private Timestamp timestamp;
        /** 事件 */
        private String what;
        /** 事件描述 */
        private String whatDesc;

        /**
         * 使用当前时间初始化一个日志实例
         * 
         * @param who
         *            操作者
         * @param whoDesc
         *            操作者描述
         * @param what
         *            事件
         * @param whatDesc
         *            事件描述
         */
        private LogEntry(String who, String whoDesc, String what, String whatDesc) {
            this.who = who;
            this.whoDesc = whoDesc;
            // The time is captured when log() is called, not when the batch is written.
            timestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
            this.what = what;
            this.whatDesc = whatDesc;
        }

        /**
         * 将日志记录写入数据库
         * 
         * @throws Exception
         */
        private void write(DBConnection conn) throws Exception {
            DBParameter dp[] = new DBParameter[6];
            // 使用内存中递增的日志 Id
            long l;
            // Example: lastLogId 0 (empty table) gives l = 1; lastLogId 7 gives l = 8, and
            // lastLogId is updated to l either way.
            if (lastLogId > 0) {
                lastLogId = l = lastLogId + 1;
            }
            else {
                lastLogId = l = 1;
            }

            // The parameters follow the column order of the INSERT: id, WHO, WHO_DESC, WHEN, WHAT,
            // WHAT_DESC.
            dp[0] = new DBParameter(2, l);
            dp[1] = new DBParameter(3, who);
            dp[2] = new DBParameter(3, whoDesc);
            dp[3] = new DBParameter(4, timestamp);
            dp[4] = new DBParameter(3, what);
            dp[5] = new DBParameter(3, whatDesc);
            conn.update("INSERT INTO T_OPERATE_LOG (\"id\", WHO,WHO_DESC,WHEN,WHAT,WHAT_DESC) VALUES (?,?,?,?,?,?)",
                    dp);
        }
    }

    /**
     * 未完成事务
     */
    private ArrayList<LogEntry> pendingLogs = new ArrayList<LogEntry>();
    /**
     * 全局单例类
     */
    private static Operog instance;
    /**
     * 事务写线程
     */
    private LogWriter writer = new LogWriter();
    /**
     * 事务提交计时线程
     */
    private LogTimer timer = new LogTimer();
}
