package com.caldabex.base.notify.server.qevent;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import com.caldabex.base.notify.server.NotifyEngine;
import com.caldabex.base.notify.server.NotifyMsg;
import com.caldabex.base.notify.server.TimerHandler;

import java.sql.ResultSet;
import java.sql.Timestamp;

public class TimerScannEvent extends MsgEvent
{
	public TimerScannEvent()
	{
		super(null);
	}

	@Override
	public void notice(Object... o)
	{
		DBConnection db = NotifyEngine.newBusDB();
		try
		{
			// DATE_ADD with INTERVAL is MySQL syntax; the 3600-second parameter widens the window
			// to one hour beyond the update point.
			db.query("SELECT id,TITLE,CONTENT,SEND_MODE,TIMER_TYPE,TRIGGER_TIME,CYCLE_INTERVAL,SEND_USER,SEND_TIME FROM T_MESSAGE_SEND WHERE SEND_STATUS='fail' AND SEND_MODE='timer' AND TRIGGER_TIME <= DATE_ADD(?,INTERVAL ? SECOND)" , 
			new DBParameter[]
			{
				new DBParameter(4 , new Timestamp(TimerHandler.handler.getUpdatePoint()) ),
				new DBParameter(2 , 3600L)
			} , new DBProcess() {
				@Override
				public void process(final ResultSet rs) throws Exception
				{
					NotifyMsg smsg = null;
					while(rs.next())
					{
						// Only the selected columns are loaded; other fields, such as the append
						// interval and the send count, keep their NotifyMsg defaults.
						smsg = new NotifyMsg();
						smsg.setSendId( rs.getLong("id") );
						smsg.setTitle( rs.getString("TITLE") );
						smsg.setContent( rs.getString("CONTENT") );
						smsg.setSendMode( rs.getString("SEND_MODE") );
						smsg.setTimerType( rs.getString("TIMER_TYPE") );
						smsg.setTriggerTime( rs.getTimestamp("TRIGGER_TIME") );
						smsg.setCycleInterval( rs.getInt("CYCLE_INTERVAL") );
						smsg.setSendUser( rs.getString("SEND_USER") );
						smsg.setSendTime( rs.getTimestamp("SEND_TIME") );
						
						TimerHandler.handler.timerQ.pushEvent(new TimerEvent(smsg));
					}
				}
			});
			
			// The update point advances only after a successful query; if the query throws, it
			// stays where it was.
			TimerHandler.handler.setNextUpdatePoint();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
