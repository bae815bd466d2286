/*
 * Keeps a shared list that a Timer scans periodically, removing each element for which the
 * callback returns true. Subclasses create the list after this constructor runs, and push, get,
 * pop and clear lock on the list so they never interleave with a scan.
 */
package abu.queue.scanner;

import abu.callback.CallBack;
import abu.log.AbuLogger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ScannerQueue<T> {
	
	protected List<T> queue;
	protected long interval;
	protected long delay;
	protected CallBack callback;
	
	/**
	 * @param delay 延期时间，单位：毫秒；该构造方法以interval作为首次扫描前的延期
	 * @param interval 队列被扫描的间隔时间，单位：毫秒
	 * @param callback
	 */
	public ScannerQueue(long delay, long interval, CallBack callback){
		this.delay = delay;
		this.interval = interval;
		this.callback = callback;
		// timer is already set here, because field initializers run before the constructor body.
		timer.schedule(new ScanTask(), this.interval, this.interval);
	}
	
	/**
	 * @param delay 队列启动扫描前的延期时间，单位：毫秒
	 * @param interval 队列被扫描的间隔时间，单位：毫秒
	 * @param callback
	 * @param timerTask 扫描任务
	 */
	public ScannerQueue(long delay, long interval, CallBack callback, TimerTask timerTask){
		this.delay = delay;
		this.interval = interval;
		this.callback = callback;
		timer.schedule(timerTask, this.delay, this.interval);
	}
	
	public int push(T item){
		// The returned index is the element's position at insertion; later removals shift it down.
		int index = -1;
		synchronized(queue){
			index = queue.size();
			queue.add(item);
		}
		return index;
	}
	
	public void push(List<T> list){
		synchronized(queue){
			for(T item : list){
				queue.add(item);
			}
		}
	}
	
	public T get(int index){
		T item = null;
		synchronized(queue){
			item = queue.get(index);
		}
		return item;
	}
	
	/**
	 * Removes the head; on an empty list, List.remove throws IndexOutOfBoundsException.
	 */
	public T pop(){
		return pop(0);
	}
	
	public T pop(int index){
		T item = null;
		synchronized(queue){
			item = queue.remove(index);
		}
		return item;
	}
	
	public void clear(){
		// A cancelled Timer cannot be rescheduled, so no scan runs after clear.
		timer.cancel();
		synchronized(queue){
			queue.clear();
		}
	}
	
	public CallBack getCallBack(){
		return callback;
	}
	
	public long getInterval(){
		return interval;
	}
	
	public List<T> getQueue(){
		return queue;
	}
	
	public void finalize(){
		if(timer != null){
			timer.cancel();
		}
	}
	
	private Timer timer = new Timer(this.toString() + "_timer");
	private class ScanTask extends TimerTask{
		public void run() {
			if(callback != null && queue != null){
				T item = null;
				int size = 0;
				Boolean ongoing = true;
				synchronized(queue){
					size = queue.size();
					for(int index=0; index < size; index++){
						item = queue.get(index);
						try{
							ongoing = (Boolean) callback.call(item);
						}catch(Exception ex){
							AbuLogger.log.error(ex.getMessage());
						}
						if(ongoing != null && ongoing){
							// Stepping index and size back keeps the scan on the element that
							// shifted into this slot: with size 3, removing index 1 makes the next
							// pass read the former index 2.
							queue.remove(index--);
							size--;
						}
					}
				}
			}
		}
	}
	
	
}
