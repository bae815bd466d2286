/*
 * Extends the message queue with per-event expiry. Each pushed event also schedules an ExpiryTask;
 * if the event is still in pending when the task fires, the task removes it and dispatches it with
 * bTimeout true.
 */
package com.caldabex.base.queue;

import java.util.Timer;
import java.util.TimerTask;

public class RTimedMessageQueue extends RMessageQueue {
	public RTimedMessageQueue(long timeout) {
		// Takes seconds, so 5 becomes 5000 ms; the superclass constructor has already started the
		// message loop.
		timeoutMillis = timeout * 1000;
	}

	public void pushEvent(Object... o) {
		synchronized (pending) {
			for (Object event : o) {
				pending.add(event);
				// Every event gets its own timer task, even if the message loop hands it on at
				// once.
				timer.schedule(new ExpiryTask(event), timeoutMillis);
			}
			pending.notifyAll();
		}
	}

	@Override
	public void close() {
		super.close();
		// Cancelling ends the timer thread and drops expiry tasks that have not run.
		timer.cancel();
	}

	/** 超时任务器 */
	private class ExpiryTask extends TimerTask {
		private Object event;

		public ExpiryTask(Object o) {
			event = o;
		}

		@Override
		public void run() {
			boolean removed = false;
			synchronized (pending) {
				// Removal happens under the monitor, and the message loop clears the list under
				// the same monitor, so an event is taken either by the loop or by expiry, not
				// both.
				removed = pending.remove(event);
			}
			if (removed) {
				dispatch(true, event);
			}
		}
	}

	/**
	 * Delay in milliseconds applied to every scheduled ExpiryTask.
	 */
	private long timeoutMillis;
	/** 队列所有超时任务共用的定时器线程，close 时结束 */
	private Timer timer = new Timer("RTimedMessageQueue", true);
}
