/*
 * Base for queued events that carry one NotifyMsg. It expands the message's recipient list into a
 * set of distinct user ids and hands per-receiver records to the new-message center. Subclasses
 * call resolveReceivers inside their own database work, then call deliverRecvMap with the records
 * they built.
 */
package com.caldabex.base.notify.server.qevent;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;
import abu.pool.service.Event;

import com.caldabex.base.notify.server.NewMessageCenter;
import com.caldabex.base.notify.server.NotifyEngine;
import com.caldabex.base.notify.server.NotifyMsg;
import com.caldabex.base.notify.server.RecvMsg;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public abstract class MsgEvent implements Event
{
	/**
	 * Shared with subclasses and their inner tasks, which set it to null when finished, so these
	 * helpers must run before that.
	 */
	protected NotifyMsg msg;
	
	protected MsgEvent(NotifyMsg msg)
	{
		this.msg = msg;
	}
	
	/**
	 * Each receiver id is passed to the center with its own RecvMsg, so every receiver in the map
	 * gets one new-message entry.
	 */
	protected void deliverRecvMap(HashMap<String, RecvMsg> recvMap)
	{
		for(Map.Entry<String , RecvMsg> entry : recvMap.entrySet())
			NewMessageCenter.center.addNewMsg(entry.getKey(), entry.getValue());
	}
	
	
	protected HashMap<String,String> resolveReceivers() throws Exception
	{
		return resolveReceivers(NotifyEngine.newBusDB());
	}
	
	/**
	 * Keys and values are the same user id, so a user named directly and again through one or more
	 * groups appears only once.
	 */
	protected HashMap<String,String> resolveReceivers(DBConnection db) throws Exception
	{
		final HashMap<String,String> map = new HashMap<String,String>();
			
		String sql;
		for(  NotifyMsg.To to : msg.getToList() )
		{
			String type = to.getToType();
			System.out.println("type="+type);
			if( NotifyMsg.To.TYPE_USER.equals(type) )
			{
				map.put(to.getTo(), to.getTo());
				continue;
			}
			if( NotifyMsg.To.TYPE_GROUP.equals(type) )
			{
				String groupName = to.getTo();
				DBParameter[] dps = null;
				
				// "all" matches in any letter case and selects every user id from the configured
				// user table, aliased to GROUP_USER so the row reader below works for both
				// queries.
				if( "all".equalsIgnoreCase(groupName) )
				{
					StringBuilder sb = new StringBuilder();
					
					sb.append("SELECT ");
					sb.append( NotifyEngine.engine.mstation.getUserIdField() );
					sb.append(" AS GROUP_USER FROM ");
					sb.append( NotifyEngine.engine.mstation.getUserTable() );
					
					sql = sb.toString();
				}
				else
				{
					sql = "SELECT A.GROUP_USER FROM T_GROUP_USER A INNER JOIN T_MSTATION_GROUP B ON A.GROUP_id=B.id WHERE B.GROUP_NAME=?";
					dps = new DBParameter[] { new DBParameter(3,to.getTo()) };
				}
				
				try
				{
					db.query(sql, dps , new DBProcess(){
						public void process(final ResultSet rs) throws Exception 
						{
							String s=null;
							while( rs.next() ){
								s = rs.getString("GROUP_USER");
								if( s == null ) continue;
								map.put(s , s);
							}
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				continue;
			}
			// Device recipients are only logged; any other unknown type is skipped silently.
			if( NotifyMsg.To.TYPE_DEVICE.equals(type) )
			{
				System.out.println("系统不支持的发送人类型:"+type);
			}
		}
		
		return map;
	}
}
