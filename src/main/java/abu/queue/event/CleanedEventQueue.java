package abu.queue.event;

import abu.pool.service.Event;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 超时清理事件队列
 */
public class CleanedEventQueue extends EventQueue{

	private long timeout;
	// One timer thread for the queue's removal tasks; shutdown cancels it.
	private Timer timer = new Timer("CleanedEventQueue", true);
	
	/**
	 * @param timeout 超时时间，单位：秒
	 */
	public CleanedEventQueue(long timeout){
		// Seconds here, milliseconds in the other constructor. For example, 5 becomes 5000.
		this.timeout = timeout * 1000;
	}
	
	/**
	 * @param timeout 超时时间，单位：毫秒
	 * @param queue 事件队列缓存实现
	 */
	public CleanedEventQueue(long timeout, List<Event> queue){
		super(queue);
		this.timeout = timeout;
	}
	
	@Override
	public void pushEvent(Event... event) {
		synchronized(queue){
			for(Event e : event){
				queue.add(e);
				timer.schedule(new RemovalTask(e), timeout);
			}
			queue.notifyAll();
		}
	}
	
	@Override
	public void shutdown(){
		super.shutdown();
		timer.cancel();
	}
	
	private class RemovalTask extends TimerTask{
		private Event event;
		
		public RemovalTask(Event e){
			event = e;
		}
		
		@Override
		public void run() {
			boolean removed = false;
			synchronized(queue){
				removed = queue.remove(event);
			}
			
			// remove fails once the worker has drained the event, so a drained event is not
			// noticed again as timed out.
			if(removed){//为true就表示超时了，不再等待该事件了
				// The timer is shared by the whole queue, so an event that throws must not end it.
				try{
					event.notice(true);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	}
	
}
