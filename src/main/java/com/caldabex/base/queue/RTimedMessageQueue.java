/*
 * Adds expiry to the queue: every pushed event gets a timer. If the event is still in pending when
 * its timeout elapses, it is removed and dispatched with bTimeout true. Otherwise the loop thread
 * has already taken it and dispatches it with bTimeout false.
 */
package com.caldabex.base.queue;

import java.util.Timer;
import java.util.TimerTask;

public class RTimedMessageQueue extends RMessageQueue {
	public RTimedMessageQueue(long timeout) {
		// The timeout is given in seconds, for example 120 becomes 120000 ms. The implicit super()
		// call gives a pool of three threads.
		timeoutMillis = timeout * 1000;
	}

	public void pushEvent(Object... o) {
		synchronized (pending) {
			for (Object event : o) {
				pending.add(event);
				// A separate Timer is created for each event, named from its toString.
				Timer timer = new Timer(event.toString());
				timer.schedule(new ExpiryTask(event), timeoutMillis);
			}
			pending.notifyAll();
		}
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
				// Removes the first equal entry; false means the loop has already taken the event,
				// so the timeout dispatch does not happen.
				removed = pending.remove(event);
			}
			if (removed) {
				dispatch(true, event);
			}
		}
	}

	private long timeoutMillis;
}
