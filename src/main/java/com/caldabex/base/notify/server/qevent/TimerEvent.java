/*
 * Schedules a timed message on its own java.util.Timer and, each time it fires, requeues it as an
 * immediate SendEvent on the engine's message queue. One-shot messages fire once at their trigger
 * time. Cyclic messages compute each next firing from the cycle interval, whose top bits choose a
 * seconds interval, a weekday bitmap or a day-of-month bitmap, and reschedule after every firing
 * until the message reports completion. For the weekly and monthly styles, the date comes from the
 * current clock and the time of day from the stored trigger time.
 */
package com.caldabex.base.notify.server.qevent;

import abu.systemutil.SystemUtil;

import com.caldabex.base.notify.server.NotifyEngine;
import com.caldabex.base.notify.server.NotifyMsg;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerEvent extends MsgEvent
{
	// The high bits of the cycle interval select the cycle style, the remaining bits hold its value
	public static final int CYCLE_STYLE_MONTH = 0x80000000;
	private static final int monthFlagMask = 0x80000000;
	/**
	 * Bits 0 to 30 stand for days 1 to 31, in the layout dayBitMask produces.
	 */
	public static final int CYCLE_STYLE_MONTH_VALUE_MASK = 0x7FFFFFFF;
	
	private static final int unitValue = 1;
	public static final int CYCLE_STYLE_WEEK = 0x40000000;
	/**
	 * The top two bits must be 01, so a month-style value, whose top bit is set, never matches.
	 */
	private static final int weekFlagMask = 0xC0000000;
	/**
	 * One bit for each Calendar.DAY_OF_WEEK value: bit 0 for 1 (Sunday) through bit 6 for 7.
	 */
	public static final int CYCLE_STYLE_WEEK_VALUE_MASK = 0x7F;
	
	public static final int CYCLE_STYLE_INTERVAL = 0x20000000;
	/**
	 * The top three bits must be 001.
	 */
	private static final int intervalFlagMask = 0xE0000000;
	/**
	 * This value is a number of seconds, added with Calendar.SECOND.
	 */
	public static final int CYCLE_STYLE_INTERVAL_VALUE_MASK = 0x1FFFFFFF;
	
	public boolean isCycleStyleMonth(){ return (msg.getCycleInterval() & monthFlagMask) == CYCLE_STYLE_MONTH; }
	public int getCycleStyleMonthValue(){ return msg.getCycleInterval() & CYCLE_STYLE_MONTH_VALUE_MASK; }
	
	public boolean isCycleStyleWeek(){ return (msg.getCycleInterval() & weekFlagMask) == CYCLE_STYLE_WEEK; }
	public int getCycleStyleWeekValue(){ return msg.getCycleInterval() & CYCLE_STYLE_WEEK_VALUE_MASK; }
	
	public boolean isCycleStyleInterval(){ return (msg.getCycleInterval() & intervalFlagMask) == CYCLE_STYLE_INTERVAL; }
	public int getCycleStyleIntervalValue(){ return msg.getCycleInterval() & CYCLE_STYLE_INTERVAL_VALUE_MASK; }
	
	public TimerEvent(NotifyMsg msg){
		super(msg);
		// java.util.Timer(String) starts a named non-daemon thread, one per scheduled message.
		timer = new Timer(String.valueOf(msg.getSendId()));
	}
	
	private Timer timer;

	/**
	 * java.util.Timer runs a task whose date is already past immediately. For cyclic messages, a
	 * computed time of 0 means no valid cycle, and nothing is scheduled.
	 */
	@Override
	public void notice(Object... o)
	{
		Timestamp triggerTime = msg.getTriggerTime();
		long trigger = triggerTime.getTime();
		if( NotifyMsg.TIMER_TYPE_CYCLE.equals(msg.getTimerType()) ){
			long nextTrigger = computeNextTrigger(msg);
			if( nextTrigger != 0 )
				timer.schedule(new CycleTask(), new Date(nextTrigger));
		}
		else{
			timer.schedule(new OnceTask() , new Date(trigger));
		}
	}
	
	/**
	 * Styles are tested interval first. The style methods read the field msg; the parameter is
	 * used only in the log line. A return of 0 means no style matched.
	 */
	private long computeNextTrigger(NotifyMsg msg)
	{
		long nextTrigger=0;
		if( isCycleStyleInterval() )
			nextTrigger = nextIntervalTrigger();
		else if( isCycleStyleWeek() )
			nextTrigger = nextWeeklyTrigger();
		else if( isCycleStyleMonth() )
			nextTrigger = nextMonthlyTrigger();
		else
			System.out.println("该定时消息id="+msg.getSendId()+"周期间隔("+msg.getCycleInterval()+"不合法");
		
		return nextTrigger;
	}

	/**
	 * Example: if the stored trigger is already past and the value is 360, the next firing is now
	 * plus 6 minutes. A future trigger is used as it is.
	 */
	private long nextIntervalTrigger()
	{
		long nextInterval=0;
		
		Calendar now = Calendar.getInstance();
		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(msg.getTriggerTime().getTime());
		
		if( trigger.before(now) )
		{
			now.add(Calendar.SECOND, getCycleStyleIntervalValue());
			nextInterval = now.getTimeInMillis();
		}
		else
		{
			nextInterval = trigger.getTimeInMillis();
		}
		
		return nextInterval;
	}

	public static void main(String[] args)
	{
		Calendar now = Calendar.getInstance();
		int amount = 360;
		System.out.println("amount="+amount);
		System.out.println(now.getTimeInMillis());
		now.add(Calendar.SECOND, amount);
		System.out.println(now.getTimeInMillis());
	}

	private long nextMonthlyTrigger()
	{
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH)+1;
		int day = now.get(Calendar.DATE);
		
		// The month is passed 1-based here, while the Calendar fields are 0-based.
		int nextDay = nextMonthDay(year , month , day);
		if( nextDay == 0 )
		{
			System.out.println("该消息没有设定按月定时");
			return 0;
		}
		
		// The trigger keeps the stored time of day but takes today's date.
		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(msg.getTriggerTime().getTime());
		trigger.set(Calendar.YEAR, now.get(Calendar.YEAR));
		trigger.set(Calendar.MONTH, now.get(Calendar.MONTH));
		trigger.set(Calendar.DATE, now.get(Calendar.DATE));
		
		// Today is a selected day, but its time has passed, so the search restarts from tomorrow.
		// Day 31 wraps to 1.
		if( day == nextDay )
		{
			if( trigger.before(now) )
			{
				if( ++nextDay > 31 ) nextDay = 1;
				nextDay = nextMonthDay(year , month , nextDay);
				// Finding today again means today is the only selected day, so the firing moves to
				// the same day next month.
				if( nextDay == day )
					trigger.add(Calendar.MONTH, 1);
				else
				{
					if( nextDay > day )
						trigger.set(Calendar.DATE, nextDay);
					else
					{
						trigger.add(Calendar.MONTH, 1);
						trigger.set(Calendar.DATE, nextDay);
					}
				}
			}
		}
		else
		{
			// Example: today is the 10th and days 5 and 20 are set, so the firing falls on the
			// 20th of this month. If only day 5 were set, it would fall on the 5th of next month.
			if( nextDay > day )
			{
				trigger.set(Calendar.DATE, nextDay);
			}
			else
			{
				trigger.add(Calendar.MONTH, 1);
				trigger.set(Calendar.DATE, nextDay);
			}
		}
		
		return trigger.getTimeInMillis();
	}

	/**
	 * Scans up to 31 days forward from day, wrapping 31 to 1, for a set bit whose date is valid in
	 * the given year and month. Returns that day, or 0 if none is found.
	 */
	private int nextMonthDay(int year, int month, int day)
	{
		int mask = dayBitMask(day);
		int nextPos=0;
		for (int i = 0; i < 31; i++)
		{
			nextPos = getCycleStyleMonthValue() & mask;
			if( nextPos != 0 )
			{
				if( SystemUtil.isValidDate(year, month, day) )
					break;
				else
					nextPos = 0;
			}
			
			mask <<= 1;
			if( ++day > 31  )
			{
				// When the append interval is 1, reaching the end of the month returns
				// SystemUtil's value instead of wrapping to day 1.
				if( msg.getAppendInterval() == 1 )
				{
					day = SystemUtil.getValidMaxDayOfMonth(year, month, day);
					return day;
				}
				
				mask = 1;
				day=1;
			}
		}
		if( nextPos == 0 ) return 0;
		
		return day;
	}
	
	/**
	 * Uses the same today-or-next-selected logic as the monthly style, but over days of the week,
	 * adding day offsets instead of setting a date.
	 */
	private long nextWeeklyTrigger()
	{
		Calendar now = Calendar.getInstance();
		int weekDay = now.get(Calendar.DAY_OF_WEEK);
		
		int nextWeekDay = nextWeekDay(weekDay);
		if( nextWeekDay == 0 )
		{
			System.out.println("该消息没有设定按周定时");
			return 0;
		}
		
		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(msg.getTriggerTime().getTime());
		trigger.set(Calendar.YEAR, now.get(Calendar.YEAR));
		trigger.set(Calendar.MONTH, now.get(Calendar.MONTH));
		trigger.set(Calendar.DATE, now.get(Calendar.DATE));
		
		if( nextWeekDay == weekDay )
		{
			if( trigger.before(now) )
			{
				if( ++nextWeekDay > 7 ) nextWeekDay = 1;
				nextWeekDay = nextWeekDay(nextWeekDay);
				if( nextWeekDay == weekDay )
					trigger.add(Calendar.DATE, 7);
				else
				{
					if( nextWeekDay > weekDay )
						trigger.add(Calendar.DATE, (nextWeekDay-weekDay));
					else
						trigger.add(Calendar.DATE, (7-weekDay+nextWeekDay));
				}
			}
		}
		else
		{
			// Example: today is 4 (Wednesday) and the next selected day is 2 (Monday), so 7 - 4 +
			// 2 = 5 days are added.
			if( nextWeekDay > weekDay )
				trigger.add(Calendar.DATE, (nextWeekDay-weekDay));
			else
				trigger.add(Calendar.DATE, (7-weekDay+nextWeekDay));
		}
		
		return trigger.getTimeInMillis();
	}

	/**
	 * Example: bits 1 and 5 set (days 2 and 6), starting at weekDay 4. The masks 8 and 16 miss and
	 * 32 matches, so the result is 6. Returns 0 if no bit is set.
	 */
	private int nextWeekDay(int weekDay)
	{
		int mask = dayBitMask(weekDay);
		int nextPos=0;
		for (int i = 0; i < 7; i++)
		{
			nextPos = getCycleStyleWeekValue() & mask;
			if( nextPos != 0 )	break;
			
			mask <<= 1;
			if( ++weekDay > 7  )
			{
				mask = 1;
				weekDay=1;
			}
		}
		if( nextPos == 0 ) return 0;
		
		return weekDay;
	}

	/**
	 * Returns 1 << (day - 1); for example, day 3 gives 4. Any day of 1 or less gives 1.
	 */
	private int dayBitMask(int day)
	{
		int mask=1;
		for( int i=1 ; i < day ; i++ )
			mask <<= 1;
		return mask;
	}
	
	/**
	 * Switching to immediate mode makes the queued SendEvent resolve and store receivers instead
	 * of rescheduling.
	 */
	private class OnceTask extends TimerTask
	{
		@Override
		public void run()
		{
			msg.setSendMode(NotifyMsg.SEND_MODE_IMMEDIATE);
			NotifyEngine.engine.msgQ.pushEvent(new SendEvent(msg));
			msg = null;
			timer = null;
		}
	}
	
	/**
	 * The queued SendEvent shares this same msg and increments its sent count, and sendCompleted
	 * is read at the next firing to stop the cycle.
	 */
	private class CycleTask extends TimerTask
	{
		@Override
		public void run()
		{
			if( msg.sendCompleted() )
			{
				msg = null;
				timer = null;
				return;
			}
			
			msg.setSendMode(NotifyMsg.SEND_MODE_IMMEDIATE);
			NotifyEngine.engine.msgQ.pushEvent(new SendEvent(msg));
			
			if( NotifyMsg.TIMER_TYPE_CYCLE.equals(msg.getTimerType()) )
			{
				long nextTrigger = computeNextTrigger(msg);
				if( nextTrigger != 0 )
					timer.schedule(new CycleTask(), new Date(nextTrigger));
			}
			else
			{
				msg = null;
				timer = null;
			}
		}
	}
}
