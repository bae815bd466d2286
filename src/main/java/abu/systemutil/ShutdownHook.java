/*
 * Keeps a static list of Event objects and calls notice on each one from a JVM shutdown hook. The
 * hook is added when the class is first initialized.
 */
package abu.systemutil;

import abu.pool.service.Event;

import java.util.ArrayList;

/**
 * JVM的退出钩子<br>
 * 退出钩子会在JVM退出时被调用，通常这样的特点的功能设计成回调模式。<br>
 * 正常退出：所有非守护线程运行结束自然退出；调用System.exit或Runtime.exit退出。<br>
 * 运行错误：一般指虚拟机执行异常。<br>
 * 信号中断：通过ctrl+c或kill中断。<br>
 */
public class ShutdownHook{
	static{
		Runtime.getRuntime().addShutdownHook(new Thread(){
			@Override
			public void run(){
				//JVM退出前的动作
				for (Event e: events){
					e.notice();
				}
			}
		});
		
		// The list is assigned in the same static initializer, so it exists before register can
		// run.
		events=new ArrayList<Event>();
	}
	
	/**
	 * 注册一个事件通知者
	 * @param e
	 * @return
	 */
	public static boolean register(Event e){
		// A null event is refused with false, and a duplicate is added again.
		return e==null ? false : events.add(e);		
	}
	
	private static ArrayList<Event> events;
}
