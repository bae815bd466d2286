/*
 * Keeps items in a LinkedScannerQueue, each wrapped with the time it was added or last touched,
 * and a periodic timer task hands every item to a callback. push wraps an item, touch refreshes
 * its timestamp, and get and pop unwrap it. The scan passes the callback the item, its index and
 * its timestamp, and removes the entry when the callback returns true.
 */
package abu.queue.scanner;

import abu.callback.CallBack;
import abu.log.AbuLogger;

import java.util.List;
import java.util.TimerTask;

/**
 * 队列的元素自带生存时间
 */
public class TimedScannerQueue<T> {
	
	protected LinkedScannerQueue<TimedEntry<T>> queue;

	/**
	 * @param delay 队列启动扫描前的延期时间，单位：毫秒
	 * @param interval 队列被扫描的间隔时间，单位：毫秒
	 * @param callback
	 */
	public TimedScannerQueue(long delay, long interval, CallBack callback){
		queue = new LinkedScannerQueue<TimedEntry<T>>(delay, interval, callback, new TimedScanTask());
	}
	
	/**
	 * @param delay 队列启动扫描前的延期时间，单位：毫秒
	 * @param interval 队列被扫描的间隔时间，单位：毫秒
	 * @param callback
	 * @param timerTask 扫描任务
	 */
	protected TimedScannerQueue(long delay, long interval, CallBack callback, TimerTask timerTask){
		queue = new LinkedScannerQueue<TimedEntry<T>>(delay, interval, callback, timerTask);
	}
	
	public int push(T item){
		return queue.push(new TimedEntry<T>(item));
	}
	
	public T touch(int index){
		TimedEntry<T> entry = queue.get(index);
		// Refreshing lastTouched restarts the age that the next scan reports to the callback for
		// this entry.
		entry.lastTouched = System.currentTimeMillis();
		return entry.value;
	}
	
	public T get(int index){
		return queue.get(index).value;
	}
	
	public T pop(){
		return pop(0);
	}
	
	public T pop(int index){
		TimedEntry<T> entry = queue.pop(index);
		T t = null;
		if(entry != null){
			t = entry.value;
		}
		return t;
	}
	
	private class TimedScanTask extends TimerTask{

		public void run() {
			// With no delay the first scan can come before the constructor has set queue.
			if(queue == null){
				return;
			}
			CallBack callback = queue.getCallBack();
			List<TimedEntry<T>> q = queue.queue;
			
			if(callback != null && q != null){
				TimedEntry<T> entry = null;
				long etime = 0;
				int size = 0;
				Boolean ongoing = true;
				T t = null;
				synchronized(q){
					size = q.size();
					for(int index=0; index < size; index++){
						entry = q.get(index);
						etime = entry.getLastTouched();
						t = entry.value;
						try{
							ongoing = (Boolean) callback.call(t, index, etime);
						}catch(Exception ex){
							AbuLogger.log.error(ex.getMessage());
						}
						if(ongoing != null && ongoing){
							// Stepping index back and shrinking size keeps the loop on the entry
							// that slid into this slot; for example, removing index 2 of 5 makes
							// the next check index 2 of size 4.
							q.remove(index--);
							size--;
						}
					}
				}
			}
		}
		
	}
	
	private class TimedEntry<V>{
		private V value;
		private long lastTouched;

		/**
		 * @param item
		 */
		public TimedEntry(V item){
			this.value = item;
			lastTouched = System.currentTimeMillis();
		}
		
		public long getLastTouched(){
			return lastTouched;
		}
		
	}
}
