/*
 * Starts the data exchange server as an eager singleton: class loading builds the one DXEngine.
 * The constructor schedules a timer that pushes an exchange event onto the event queue, and starts
 * a communication server whose message format routes incoming requests back to this engine's queue
 * and server.
 */
package com.caldabex.base.dataexchange.server;

import abu.pool.service.Event;
import abu.queue.event.EventQueue;

import com.caldabex.base.comm.server.RandooServer;
import com.caldabex.base.dataexchange.entity.DXServer;
import com.caldabex.base.dataexchange.server.qevent.DXChgEvent;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class DXEngine {
	/**
	 * dxServer : 数据交换服务器
	 */
	private DXServer dxServer;
	/**
	 * 返回DXEngine单例
	 * @return
	 */
	public static DXEngine getDX() {
		// instance is created when the class is initialised, so every caller gets the same, fully
		// constructed engine.
		return instance;
	}
	
	
	public EventQueue  getMessageQueue(){
		return this.eventQueue;
	}
	
	public DXServer getDXServer(){
		return this.dxServer;
	}
	/**
	 * DXEngine的构造函数
	 */
	private DXEngine() {
		// The queue exists before the timer is scheduled, so a first run with no delay finds it.
		this.eventQueue = new EventQueue(pendingEvents);
		Calendar cal = Calendar.getInstance();
		System.out.println(cal.getTime());
		this.dxServer = new DXServer();
		// Settings are in seconds and converted to milliseconds; an op delay of 5 gives a first
		// run after 5000 ms.
		long delay = this.dxServer.getOpDelay()*1000L;
		final long interval = this.dxServer.getOpInterval() * 1000L;
		// An interval of zero schedules a single run; any other value repeats at that period after
		// the first delay.
		if(interval == 0L){
			timer.schedule(new ExchangeTimerTask(), delay);
		}else{
			timer.schedule(new ExchangeTimerTask(), delay, interval);
		}
		commServer = new RandooServer(null, this.dxServer.getPort());
		commServer.setMessageFormat(new DXMessageFormat());
		commServer.initialize();
	}
	/**
	 * timer : 计时器
	 */
	private Timer timer = new Timer("dataexchange");
	
	
	/**
	 * instance: DXEngine的实例
	 */
	private static DXEngine instance = new DXEngine();
	/**
	 * commServer: 通信服务器的实例
	 */
	private RandooServer commServer;
	
	/**
	 * eventQueue: 事件队列
	 */
	private EventQueue eventQueue;
	/**
	 * pendingEvents: 待处理的事件
	 */
	private LinkedList<Event> pendingEvents = new LinkedList<Event>();
	
	
	
	/**
	 * ExchangeTimerTask: TimerTask的子类，执行计时器任务
	 */
	private class ExchangeTimerTask extends TimerTask {
		/**
		 * 计时器触发时，将数据交换事件放入事件队列
		 */
		@Override
		public void run() {
			eventQueue.pushEvent(new DXChgEvent(dxServer));
		}		
	}
	/**
	 * 数据交换服务器的启动入口
	 * @param args
	 */
	
	public static void main(String[] args) {
		// Loading the class builds the engine, and the non-daemon timer thread keeps the process
		// running.
		DXEngine.getDX();
	}
}
