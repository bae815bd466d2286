package com.caldabex.base.notify.server.qevent;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;

import com.caldabex.base.notify.server.NotifyEngine;
import com.caldabex.base.notify.server.NotifyMsg;
import com.caldabex.base.util.MaxId;

import java.util.List;

public class SaveEvent extends MsgEvent
{
	public SaveEvent(NotifyMsg msg){
		super(msg);
	}

	@Override
	public void notice(Object... o)
	{
		DBConnection db = NotifyEngine.newBusDB();
		try
		{
			db.open();
			db.beginTransaction();
			
			// A positive send id means the message was saved before; a zero or negative id gets a
			// freshly generated one.
			if( msg.getSendId() > 0 )
				updateSend(db);
			else
				insertSend(db);
			
			db.commit();
		}
		catch (Exception e)
		{
			// A failing rollback is ignored so that the original exception is still printed.
			try
			{
				db.rollback();
			}
			catch (Exception ex)
			{ }
			
			e.printStackTrace();
		}
		finally
		{
			db.close();
			
			// The message reference is released whether the save succeeded or not.
			msg = null;
		}
	}
	
	/**
	 * Overwrites every editable column of the existing row. SEND_STATUS is not in the statement,
	 * so an update keeps whatever status the row already had.
	 */
	private void updateSend(DBConnection db) throws Exception
	{
		long id = msg.getSendId();
		db.update("UPDATE T_MESSAGE_SEND SET TITLE=?,CONTENT=?,SEND_MODE=?,TIMER_TYPE=?,TRIGGER_TIME=?,CYCLE_INTERVAL=?,APPEND_INTERVAL=?,SEND_TIMES=?,FROM_TYPE=?,SEND_FROM=?,SEND_USER=? WHERE id=?",
		new DBParameter[]
		{
			new DBParameter(3 , msg.getTitle()),
			new DBParameter(3 , msg.getContent()),
			new DBParameter(3 , msg.getSendMode()),
			new DBParameter(3 , msg.getTimerType()),
			new DBParameter(4 , msg.getTriggerTime()),
			new DBParameter(1 , msg.getCycleInterval()),
			new DBParameter(1 , msg.getAppendInterval()),
			new DBParameter(1 , msg.getSendTimes()),
			new DBParameter(3 , msg.getFromType()),
			new DBParameter(3 , msg.getSendFrom()),
			new DBParameter(3 , msg.getSendUser()),
			new DBParameter(2 , id)
		});
		
		List<NotifyMsg.To> toList = msg.getToList();
		// An empty recipient list leaves the stored recipients unchanged. Otherwise they are
		// replaced wholesale: all old rows for this send id are deleted, then one row is inserted
		// per entry.
		if( toList.size() <=0 ) return;
		db.update("DELETE FROM T_MSEND_RECEIVE WHERE SEND_id=?" ,
		new DBParameter[]
		{
			new DBParameter(2 , id)
		});
		
		for( NotifyMsg.To to : msg.getToList() )
		{
			db.update("INSERT INTO T_MSEND_RECEIVE (SEND_id,SEND_TYPE,RECEIVE_OBJECT) VALUES (?,?,?)" ,
			new DBParameter[]
			{
				new DBParameter(2 , id),
				new DBParameter(3 , to.getToType()),
				new DBParameter(3 , to.getTo())
			});
		}
	}
	
	
	/**
	 * The generated id is written into the message before the insert, so later events holding the
	 * same message refer to the saved row. New rows start with SEND_STATUS 'saved'.
	 */
	private void insertSend(DBConnection db) throws Exception
	{
		long id = sendIdGen.getNextId();
		msg.setSendId(id);
		
		db.update("INSERT INTO T_MESSAGE_SEND (id,TITLE,CONTENT,SEND_STATUS,SEND_MODE,TIMER_TYPE,TRIGGER_TIME,CYCLE_INTERVAL,APPEND_INTERVAL,SEND_TIMES,FROM_TYPE,SEND_FROM,SEND_USER) VALUES (?,?,?,'saved',?,?,?,?,?,?,?,?,?)",
		new DBParameter[]
		{
			new DBParameter(2 , id),
			new DBParameter(3 , msg.getTitle()),
			new DBParameter(3 , msg.getContent()),
			new DBParameter(3 , msg.getSendMode()),
			new DBParameter(3 , msg.getTimerType()),
			new DBParameter(4 , msg.getTriggerTime()),
			new DBParameter(1 , msg.getCycleInterval()),
			new DBParameter(1 , msg.getAppendInterval()),
			new DBParameter(1 , msg.getSendTimes()),
			new DBParameter(3 , msg.getFromType()),
			new DBParameter(3 , msg.getSendFrom()),
			new DBParameter(3 , msg.getSendUser())
		});
		
		// Recipients are stored as given, type and target, not resolved to users; SendEvent
		// resolves them when the message is sent.
		for( NotifyMsg.To to : msg.getToList() )
		{
			db.update("INSERT INTO T_MSEND_RECEIVE (SEND_id,SEND_TYPE,RECEIVE_OBJECT) VALUES (?,?,?)",	
			new DBParameter[]
			{
				new DBParameter(2 , id),
				new DBParameter(3 , to.getToType()),
				new DBParameter(3 , to.getTo())
			});
		}
	}

	private static MaxId sendIdGen = new MaxId("T_MESSAGE_SEND");
}
