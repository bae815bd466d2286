/*
 * Keeps a HashMap whose entries are removed once a timeout, given in seconds, has passed since the
 * key's latest put. Each put starts its own java.util.Timer for that key and records it in timers.
 * Putting the same key again cancels the old timer, so the countdown restarts. Removal by expiry
 * and by remove both go through removeEntry, which tells the optional Event the key and the value
 * taken out. Code takes the map lock first and then the timers lock.
 */
package abu.map;

import abu.pool.service.Event;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 超时Map
 *
 */
public class TimedMap<K,V> extends HashMap<K,V> {
	private static final long serialVersionUID = 1L;

	/**
	 * @param timeout 时间(秒)
	 */
	public TimedMap(long timeout) {
		// Converts seconds to milliseconds, for example 30 becomes 30000.
		timeoutMillis=timeout*1000;
	}
	
	public TimedMap(long timeout,Event removeEvent) {
		timeoutMillis=timeout*1000;
		this.removeEvent=removeEvent;
	}
	
	/* (non-Javadoc)
	 * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public synchronized V put(K key, V value) {
		V oldValue=super.put(key, value);	//保存老对象
		scheduleExpiry(key,value);
		
		return oldValue;	//返回老对象
	}
	
	/* (non-Javadoc)
	 * @see java.util.HashMap#putAll(java.util.Map)
	 */
	@Override
	public synchronized void putAll(Map<? extends K,? extends V> m) {
		for (Map.Entry<? extends K, ? extends V> entry:m.entrySet()) {
			put(entry.getKey(),entry.getValue());
		}
	}
	
	/* (non-Javadoc)
	 * @see java.util.HashMap#remove(java.lang.Object)
	 */
	@Override
	public synchronized V remove(Object key) {
		// Cancelling first keeps a pending expiry from firing after the manual removal. The event
		// still fires with a null value if the key was absent.
		cancelTimer(key);
		
		return removeEntry(key);
	}
	
	/**
	 * 移除
	 * @param k
	 */
	private V removeEntry(Object k) {
		V v=super.remove(k);	//执行原移除
		if (removeEvent!=null) {	//如果设置了清除事件处理，则执行
			removeEvent.notice(k, v);	//通知
		}
		
		return v;	//返回老对象
	}
	
	
	private class ExpiryTask extends TimerTask {
		private TimedMap<?,?> map;
		private K key;
		
		public ExpiryTask(TimedMap<?,?> map,K key,V value) {
			this.map=map;
			this.key=key;
		}
		
		// Takes the map's lock as put and remove do, and ends the key's timer and its thread.
		@Override
		public void run() {
			synchronized(map) {
				cancelTimer(key);
				map.removeEntry(key);
			}
		}
	}
	
	private void scheduleExpiry(K key,V value) {
		// A new timer, with its own background thread named after the key, is created on every
		// put.
		Timer timer=new Timer(key.toString());
		synchronized(timers) {
			Timer oldTimer=timers.put(key, timer);
			if (oldTimer!=null) {	//同一键重新放入时，取消原定时器
				oldTimer.cancel();
			}
		}
		timer.schedule(new ExpiryTask(this,key,value), timeoutMillis);
	}
	
	private void cancelTimer(Object key) {
		Timer timer=null;
		synchronized(timers) {
			timer=timers.remove(key);
			if (timer!=null) {
				timer.cancel();
			}
		}
	}
	
	protected long timeoutMillis;
	
	/**
	 * Maps each live key to its timer and is guarded by its own lock.
	 */
	private HashMap<K,Timer> timers=new HashMap<K,Timer>();
	
	protected Event removeEvent;
}
