/*
 * Records one outgoing message's receivers and passes them to the message center, or, for timed
 * messages, hands the message to the timer queue. On the immediate path the receive rows and the
 * send-status update share one transaction. Delivery to the center happens only after the
 * connection is closed. Each instance handles a single notice call, because it drops its message
 * at the end.
 */
package com.caldabex.base.notify.server.qevent;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;

import com.caldabex.base.notify.server.NotifyEngine;
import com.caldabex.base.notify.server.NotifyMsg;
import com.caldabex.base.notify.server.RecvMsg;
import com.caldabex.base.notify.server.TimerHandler;
import com.caldabex.base.util.MaxId;

import java.sql.Timestamp;
import java.util.HashMap;

public class SendEvent extends MsgEvent
{
	public SendEvent(NotifyMsg msg)
	{
		super(msg);
	}

	@Override
	public void notice(Object... o)
	{
		DBConnection db = NotifyEngine.newBusDB();
		// A timed message is only marked as sent out here; its receivers are resolved later, when
		// a TimerEvent requeues it in immediate mode.
		if( NotifyMsg.SEND_MODE_TIMER.equals(msg.getSendMode()) )
		{
			Timestamp triggerTime = msg.getTriggerTime();
			if( triggerTime == null )
			{
				System.out.println("定时消息id:"+msg.getSendId()+",title="+msg.getTitle()+" 没有触发时间！");
				return;
			}
			else
			{
				try
				{
					db.update("UPDATE T_MESSAGE_SEND SET SEND_STATUS='sendout' WHERE id=?",	
							new DBParameter[]{new DBParameter(2 , msg.getSendId())});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// The TimerEvent is queued only when TimerHandler accepts the trigger time.
				if( TimerHandler.handler.isBeforeUpdate(triggerTime) )
					TimerHandler.handler.timerQ.pushEvent(new TimerEvent(msg));
			}
		}
		else
		{
			HashMap<String, RecvMsg> recvMap = null; 
			try
			{
				db.open();
				db.beginTransaction();
				
				recvMap = insertReceivers(db);
				msg.increaseSentTimes();
				// The first send of a message that is not yet complete sets 'sendout'. A send that
				// completes sets 'delivered'. Later incomplete sends leave the status unchanged.
				if( msg.sendCompleted() )
				{
					db.update("UPDATE T_MESSAGE_SEND SET SEND_STATUS='delivered' WHERE id=?",	
							new DBParameter[]{new DBParameter(2 , msg.getSendId())});
				}
				else if( msg.getSentTimes() <= 1 )
				{
					db.update("UPDATE T_MESSAGE_SEND SET SEND_STATUS='sendout' WHERE id=?",	
							new DBParameter[]{new DBParameter(2 , msg.getSendId())});
				}
				
				db.commit();
			}
			catch (Exception e)
			{
				// A rollback failure is ignored so that the original exception is still printed
				// and the connection still closed.
				try
				{
					db.rollback();
				}
				catch (Exception ex)
				{
				}
				
				e.printStackTrace();
			}
			finally
			{
				db.close();
			}
			
			// This map is null when insertReceivers rejected the send id or threw before
			// returning.
			if( recvMap != null )
				deliverRecvMap(recvMap);
		}
		// Releases the message, so this instance cannot be noticed again.
		msg = null;
	}

	
	/**
	 * Writes one T_MESSAGE_RECEIVE row per distinct resolved receiver and returns the matching
	 * RecvMsg objects keyed by receiver. If no receivers are resolved, no rows are written and the
	 * map is empty.
	 */
	private HashMap<String, RecvMsg> insertReceivers(DBConnection db) throws Exception
	{
		final HashMap<String,RecvMsg> recvMap = new HashMap<String,RecvMsg>();
		
		long sendId = msg.getSendId();
		// A non-positive send id has no parent row to reference, so nothing is written and null is
		// returned.
		if( sendId <= 0 ) return null;
		
		long recvId=0;
		
		final HashMap<String,String> toMap = resolveReceivers(db);
		
		RecvMsg rcvMsg = null;
		for( String to : toMap.values() )
		{
			// Ids come from the shared MaxId generator, one per receiver row.
			recvId = recvIdGen.getNextId();
			
			System.out.printf("INSERT INTO T_MESSAGE_RECEIVE (id,SEND_id,RECEIVER) VALUES (%d,%d,'%s')\n" , recvId , sendId , to);
			
			db.update("INSERT INTO T_MESSAGE_RECEIVE (id,SEND_id,RECEIVER) VALUES (?,?,?)",
			new DBParameter[]
			{
				new DBParameter(2 , recvId),
				new DBParameter(2 , sendId),
				new DBParameter(3 , to)
			});
			
			rcvMsg = new RecvMsg();
			rcvMsg.set(recvId, to, msg);
			recvMap.put(to, rcvMsg);
		}
		
		return recvMap;
	}
	
	/**
	 * A single static generator serves all SendEvent instances.
	 */
	private static MaxId recvIdGen = new MaxId("T_MESSAGE_RECEIVE");
}
