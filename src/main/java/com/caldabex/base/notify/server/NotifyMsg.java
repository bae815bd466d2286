/*
 * Holds one notification: sender, title, content, receivers and schedule settings, with defaults
 * for an immediate one-time message sent once. The no-argument constructor gives a blank message
 * to fill through setters. The id constructor loads a stored message and its receivers from
 * T_MESSAGE_SEND and T_MSEND_RECEIVE. sentTimes counts sends made against the sendTimes target,
 * and sendCompleted reports when that target is reached.
 */
package com.caldabex.base.notify.server;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class NotifyMsg {
	//发送模式：即时；定时
	public static final String SEND_MODE_IMMEDIATE = "immediate";
	public static final String SEND_MODE_TIMER = "timer";
	//定时类型：单次；每隔一段时间循环；
	public static final String TIMER_TYPE_ONCE = "once";
	public static final String TIMER_TYPE_CYCLE = "cycle";
	
	private long sendId;
	private List<To> toList = new ArrayList<>();
	/**
	 * Default title; setTitle and set ignore null or empty titles, so only the loading constructor
	 * can make it null.
	 */
	private String title = "<no>";
	private String content;
	private String sendStatus;
	private Timestamp sendTime;
	private String sendMode = SEND_MODE_IMMEDIATE;
	private String timerType = TIMER_TYPE_ONCE;
	private Timestamp triggerTime;
	private int cycleInterval; //cycle的情况下生效
	private int appendInterval; //循环发送的时候与toList作用
	private int sendTimes = 1; //发送次数
	private String fromType = "inner";
	private String sendFrom; //消息来源
	private String sendUser;
	/**
	 * Counts sends made so far, starting at 0; sendCompleted compares it with sendTimes.
	 */
	private int sentTimes;
	
	/**
	 * An inner, not static, class, so each To needs an enclosing NotifyMsg, which is why callers
	 * write notifMsg.new To(...).
	 */
	public class To{
		public static final String TYPE_USER = "user";
		public static final String TYPE_GROUP = "group";
		public static final String TYPE_DEVICE = "device";
		
		private String to;
		public To(String to, String toType){
			setTo(to);
			setToType(toType);
		}
		public String getTo() {
			return to;
		}
		public void setTo(String to) {
			this.to = to;
		}
		public String getToType() {
			return toType;
		}
		public void setToType(String toType) {
			// A null or empty type is ignored, keeping the current type.
			if(toType != null && !toType.isEmpty()){
				this.toType = toType;
			}
		}
		/**
		 * Field initializers run before the constructor body, so this default is already set when
		 * setToType ignores a null or empty type.
		 */
		private String toType = TYPE_USER;
	}
	
	public NotifyMsg(){
		
	}
	public NotifyMsg(long sendId) throws Exception {
		// If no row matches, sendId is still set and the other fields keep their defaults. An SQL
		// NULL in CYCLE_INTERVAL or SEND_TIMES reads as 0 through getInt. appendInterval, fromType
		// and sendFrom are not loaded and keep their defaults.
		this.sendId = sendId;
		DBConnection db = NotifyEngine.newBusDB();
		db.query(
			"SELECT TITLE,CONTENT,SEND_STATUS,SEND_MODE,TIMER_TYPE,TRIGGER_TIME,CYCLE_INTERVAL,SEND_TIMES,SEND_USER,SEND_TIME " +
			"FROM T_MESSAGE_SEND WHERE id=?",
			new DBParameter[]{new DBParameter(2, Long.valueOf(sendId))},
			new DBProcess() {
				@Override
				public void process(ResultSet rs) throws Exception {
					if(rs.next()){
						NotifyMsg.this.title = rs.getString("TITLE");
						NotifyMsg.this.content = rs.getString("CONTENT");
						NotifyMsg.this.sendStatus = rs.getString("SEND_STATUS");
						NotifyMsg.this.sendMode = rs.getString("SEND_MODE");
						NotifyMsg.this.timerType = rs.getString("TIMER_TYPE");
						NotifyMsg.this.triggerTime = rs.getTimestamp("TRIGGER_TIME");
						NotifyMsg.this.cycleInterval = rs.getInt("CYCLE_INTERVAL");
						NotifyMsg.this.sendTimes = rs.getInt("SEND_TIMES");
						NotifyMsg.this.sendUser = rs.getString("SEND_USER");
						NotifyMsg.this.sendTime = rs.getTimestamp("SEND_TIME");
					}
				}
		});
		// 装入接收对象
		db.query(
			"SELECT SEND_TYPE,RECEIVE_OBJECT FROM T_MSEND_RECEIVE WHERE SEND_id=?",
			new DBParameter[]{new DBParameter(2, Long.valueOf(sendId))},
			new DBProcess() {
				@Override
				public void process(ResultSet rs) throws Exception {
					while(rs.next()){
						// Appended to any receivers already in the list; a null SEND_TYPE leaves
						// the receiver typed as user.
						addTo(new To(rs.getString("RECEIVE_OBJECT"), rs.getString("SEND_TYPE")));
					}
				}
		});
	}
	
	public void set(long sendId, String from, String title, String content){
		set(from, title, content);
		// Assigned after the three-argument set, which does not touch sendId.
		this.sendId = sendId;
	}
	
	public void set(String from, String title, String content){
		setSendUser(from);
		if(title != null && !title.isEmpty()){
			setTitle(title);
		}
		setContent(content);
	} 
	
	@Override
	public boolean equals(Object arg){
		// Equality depends only on sendId, so two messages that have not been given an id both
		// hold 0 and compare equal.
		if(sendId == ((NotifyMsg)arg).sendId){
			return true;
		}else{
			return false;
		}
	}
	public long getSendId() {
		return sendId;
	}
	public void setSendId(long sendId) {
		this.sendId = sendId;
	}
	public List<To> getToList() {
		return toList;
	}
	public void addTo(To to) {
		this.toList.add(to);
	}
	public void setToList(List<To> toList) {
		// Replaces the list itself, so later addTo calls add to the list that was passed in.
		this.toList = toList;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		if(title != null && !title.isEmpty()){
			this.title = title;
		}
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}
	public Timestamp getSendTime() {
		return sendTime;
	}
	public void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}
	public String getSendMode() {
		return sendMode;
	}
	public void setSendMode(String sendMode) {
		this.sendMode = sendMode;
	}
	public String getTimerType() {
		return timerType;
	}
	public void setTimerType(String timerType) {
		this.timerType = timerType;
	}
	public Timestamp getTriggerTime() {
		return triggerTime;
	}
	public void setTriggerTime(Timestamp triggerTime) {
		this.triggerTime = triggerTime;
	}
	public int getCycleInterval() {
		return cycleInterval;
	}
	public void setCycleInterval(int cycleInterval) {
		this.cycleInterval = cycleInterval;
	}
	public int getAppendInterval() {
		return appendInterval;
	}
	public void setAppendInterval(int appendInterval) {
		this.appendInterval = appendInterval;
	}
	public int getSendTimes() {
		return sendTimes;
	}
	public void setSendTimes(int sendTimes) {
		this.sendTimes = sendTimes;
	}
	public String getFromType() {
		return fromType;
	}
	public void setFromType(String fromType) {
		this.fromType = fromType;
	}
	public String getSendFrom() {
		return sendFrom;
	}
	public void setSendFrom(String sendFrom) {
		this.sendFrom = sendFrom;
	}
	public int getSentTimes() {
		return sentTimes;
	}
	public void setSentTimes(int sentTimes) {
		this.sentTimes = sentTimes;
	}
	public void increaseSentTimes() {
		this.sentTimes++;
	}
	public boolean sendCompleted() {
		// Example: with sendTimes 1, one increaseSentTimes makes this true; a sendTimes of 0 or
		// less counts as complete before any send.
		if(this.sentTimes >= this.sendTimes){
			return true;
		}
		return false;
	}
	public String getSendUser() {
		return sendUser;
	}
	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}
}
