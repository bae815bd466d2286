/*
 * Scanner queue backed by an ArrayList and scanned by the built-in task on each interval.
 */
package abu.queue.scanner;

import abu.callback.CallBack;

import java.util.ArrayList;

public class ArrayScannerQueue<T> extends ScannerQueue<T>{

	public ArrayScannerQueue(long delay, long interval, CallBack callback) {
		super(delay, interval, callback);
		queue = new ArrayList<T>();
	}
	
}
