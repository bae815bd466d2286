/*
 * Hourly scan scheduling for timed messages. A single instance starts a Timer that pushes a
 * TimerScannEvent onto timerQ immediately and then every hour. The static updatePoint starts at
 * class-load time and moves forward one period per setNextUpdatePoint call. isBeforeUpdate checks
 * a trigger time against the window that ends one period after updatePoint.
 */
package com.caldabex.base.notify.server;

import com.caldabex.base.notify.server.qevent.TimerScannEvent;
import com.caldabex.base.queue.RMessageQueue;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimerHandler {
	public static final long TIMER_WORKING_PERIOD=1000L*60*60;
	public static final TimerHandler handler = new TimerHandler();
	public RMessageQueue timerQ = new RMessageQueue(10);
	private TimerHandler() {
		Timer timer = new Timer("SendMsgScann");
		timer.scheduleAtFixedRate(new ScanTask(), 0, TIMER_WORKING_PERIOD);
	}
	
	public synchronized void setNextUpdatePoint(){
		updatePoint+=TIMER_WORKING_PERIOD;
	}
	
	public synchronized long getUpdatePoint(){
		return updatePoint;
	}
	
	/**
	 * Example: with updatePoint=T, a trigger at T+30min returns true and one at T+2h returns
	 * false.
	 */
	public synchronized boolean isBeforeUpdate(Timestamp triggerTime){
		long trigger = triggerTime.getTime();
		if(trigger<=updatePoint+TIMER_WORKING_PERIOD){
			return true;
		}
		return false;
	}
	private class ScanTask extends TimerTask {
		@Override
		public void run() {
			timerQ.pushEvent(new TimerScannEvent());
		}

	}
	private static long updatePoint=Calendar.getInstance().getTimeInMillis();
}
