/*
 * Delivers pushed objects to Event handlers on a fixed thread pool. pushEvent appends to pending
 * and wakes the MessageLoop thread, which hands each pending object to the executor as an
 * EventTask and clears the list. Each task calls dispatch with bTimeout false, which notifies an
 * Event or each element of an Event[]. The pending list is also the monitor for the loop, close
 * and subclasses.
 */
package com.caldabex.base.queue;

import abu.pool.service.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RMessageQueue {
    // 构造部分
    public RMessageQueue() {
        // Defaults to a pool of 3 threads.
        this(3);
    }

    public RMessageQueue(int poolSize) {
        // The executor is assigned before the loop thread starts, so the loop never sees it as
        // null.
        executor = Executors.newFixedThreadPool(poolSize);
        // 构建线程
        new Thread(new MessageLoop(), "MessageHandlerThread").start();
    }

    public void close() {
        synchronized (pending) {
            // Set under the monitor and followed by notifyAll, so a waiting loop wakes, sees
            // closed and returns without handing anything on.
            closed = true;
            pending.clear();
            pending.notifyAll();
        }
        // Tasks already handed to the executor still run; later execute calls would be rejected.
        executor.shutdown();
    }

    // 处理部分
    /** 事件分发器 */
    private class EventTask implements Runnable {
        private Object event;

        public EventTask(Object e) {
            event = e;
        }

        @Override
        public void run() {
            // false marks normal delivery; RTimedMessageQueue passes true when an event expires.
            dispatch(false, event);
        }
    }

    /** 独立的消息循环线程，使线程专注于消息循环 */
    private class MessageLoop implements Runnable {
        @Override
        public void run() {
            while (true) {
                synchronized (pending) {
                    // The loop re-checks after every wake-up, so it keeps waiting while the list
                    // is empty and the queue is open.
                    while (pending.isEmpty() && !closed) {
                        try {
                            pending.wait();
                        }
                        catch (InterruptedException e) {
                            // Do nothing
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // close 之后线程结束
                    if (closed) {
                        return;
                    }
                    // 通知执行器
                    for (Object o : pending) {
                        // Each object becomes its own task, so events may run concurrently and
                        // finish in any order.
                        executor.execute(new EventTask(o));
                    }
                    // 清空待处理消息
                    pending.clear();
                }
            }
        }
    }

    /** 消息分发方法 */
    protected void dispatch(boolean bTimeout, Object obj) {
        try {
            // Objects of other types are ignored; for an array, an exception from one element ends
            // the loop, so later elements are not notified.
            if (obj instanceof Event) {
                ((Event) obj).notice(bTimeout);
            }
            else if (obj instanceof Event[]) {
                for (Event e : (Event[]) obj) {
                    e.notice(bTimeout);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 放入任务 */
    public void pushEvent(Object... o) {
        synchronized (pending) {
            for (Object event : o) {
                pending.add(event);
            }
            // notifyAll wakes the message loop, which is waiting on the same monitor.
            pending.notifyAll();
        }
    }

    /** 清空队列中的消息 */
    public void clear() {
        synchronized (pending) {
            // Drops only objects not yet handed to the executor.
            pending.clear();
        }
    }

    // 数据部分
    /** 待处理消息队列 */
    protected List<Object> pending = new ArrayList<Object>();
    /** 执行器 */
    private ExecutorService executor;
    /** 队列已关闭 */
    private volatile boolean closed;
}
