package abu.queue.event;

import abu.pool.service.Event;

import java.util.ArrayList;
import java.util.List;

public class EventQueue {
	
	protected List<Event> queue;

	private volatile boolean stopped;
	
	/**
	 * The worker thread starts here, before any subclass constructor body runs.
	 */
	public EventQueue(){
		queue = new ArrayList<Event>();
		new Thread(new EventWorker(), "MessageHandlerThread").start();
	}
	
	public EventQueue(List<Event> queue){
		this.queue = queue;
		new Thread(new EventWorker(), toString()).start();
	}

	public void pushEvent(Event... event) {
		synchronized(queue){
			for(Event e : event){
				queue.add(e);
			}
			queue.notifyAll();
		}
	}
	
	/**
	 * Pending events are noticed with false before the worker is told to stop and woken.
	 */
	public void shutdown(){
		synchronized(queue){
			drainEvents();
			stopped = true;
			queue.notifyAll();
		}
	}
	
	/**
	 * 处理掉所有事件，并清空队列
	 */
	private void drainEvents() {
		// Runs under the queue lock. false tells each event it did not time out.
		for(Event event : queue){
			try{
				event.notice(false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		queue.clear();
	}
	
	private class EventWorker implements Runnable{
		public void run() {
			while(true){
				synchronized(queue){
					if(stopped){
						return;
					}
					
					// Waits until pushEvent adds something or shutdown stops it, each calling notifyAll.
					while(queue.isEmpty() && !stopped){
						try{
							queue.wait();
						}catch(InterruptedException e){
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					drainEvents();
				}
			}
		}
		
	}
	
}
