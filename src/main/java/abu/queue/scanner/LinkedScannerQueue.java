/*
 * Scanner queue backed by a LinkedList; the second constructor schedules a caller-supplied task
 * after delay instead of the built-in scan.
 */
package abu.queue.scanner;

import abu.callback.CallBack;

import java.util.LinkedList;
import java.util.TimerTask;

public class LinkedScannerQueue<T> extends ScannerQueue<T>{

	public LinkedScannerQueue(long delay, long interval, CallBack callback) {
		super(delay, interval, callback);
		queue = new LinkedList<T>();
	}

	public LinkedScannerQueue(long delay, long interval, CallBack callback, TimerTask timerTask) {
		super(delay, interval, callback, timerTask);
		queue = new LinkedList<T>();
	}
	
}
