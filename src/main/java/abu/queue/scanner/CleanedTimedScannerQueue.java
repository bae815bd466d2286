/*
 * Timed scanner queue whose callback removes an element once its last touch is older than ttl.
 * Each scan passes the element, its index, its last touch time, ttl and the expiry flag to an
 * optional user callback.
 */
package abu.queue.scanner;

import abu.callback.CallBack;
import abu.log.AbuLogger;

/**
 * 队列中的元素自己消亡（超时清理）
 * 注：尽量让该超时与外界接触的超时一致，以便在关闭连接之后，同时关闭连接时分配的线程等其它资源
 */
public class CleanedTimedScannerQueue<T> extends TimedScannerQueue<T>{

	/**
	 * @param delay 队列启动扫描前的延期时间，单位：毫秒
	 * @param interval 队列被扫描的间隔时间，单位：毫秒
	 * @param ttl 元素生存时间，单位：毫秒
	 */
	public CleanedTimedScannerQueue(long delay, long interval, long ttl) {
		this(delay, interval, ttl, null);
	}

	/**
	 * @param delay 队列启动扫描前的延期时间，单位：毫秒
	 * @param interval 队列被扫描的间隔时间，单位：毫秒
	 * @param ttl 元素生存时间，单位：毫秒
	 * @param callback
	 */
	public CleanedTimedScannerQueue(long delay, long interval, final long ttl, final CallBack callback) {
		super(delay, interval, new CallBack() {
			public Object call(Object... arg) {
				T t = (T) arg[0];
				long now = System.currentTimeMillis();
				long etime = (Long) arg[2];
				Boolean result;
				// Expiry needs the entry to be strictly older than ttl: touched at 1000 with ttl
				// 38, it stays at now 1038 and is removed at 1039.
				if((etime + ttl) < now){
					result = true;
				}else result = false;
				
				if(callback != null){
					Integer index = (Integer) arg[1];
					// A failing user callback is only logged, so the expiry result still decides
					// removal.
					try{
						callback.call(t, index, etime, ttl, result);
					}catch(Exception e){
						AbuLogger.log.error(e.getMessage());
					}
				}
				
				return result;
			}
		});
	}
	
	public static void main(String[] args) throws InterruptedException{
		// Scans every 5 ms after a 5 ms delay and prints each element on each scan until about 38
		// ms after its push.
		CleanedTimedScannerQueue<String> tm = new CleanedTimedScannerQueue<String>(5, 5, 38, new CallBack() {
			@Override
			public Object call(Object... arg) {
				System.out.println(arg[0]);
				return null;
			}
		});
		
		tm.push("春天");
		Thread.sleep(3000);
		tm.push("夏天");
		Thread.sleep(3000);
		tm.push("秋天");
		Thread.sleep(3000);
		tm.push("冬天");
	}
}
