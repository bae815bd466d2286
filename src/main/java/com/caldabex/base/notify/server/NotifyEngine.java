/*
 * Sends notifications and serves message and recipient-group requests through one eagerly created
 * shared instance that owns an RMessageQueue. Each handler reads its inputs from the "in" section
 * of a Message and writes results to "out". Sends build a NotifyMsg, from direct arguments or from
 * a JSON bean via fillFromBean, and push save and send events onto msgQ. An existing sendId gets a
 * send event alone. Pending messages are read from and removed through NewMessageCenter, while
 * list, detail and group work is passed to MsgManager and RecvManager.
 */
package com.caldabex.base.notify.server;

import abu.configlib.ConfigLib;
import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.net.message.Message;

import com.caldabex.base.json.RandooJsonBean;
import com.caldabex.base.notify.server.qevent.MsgEvent;
import com.caldabex.base.notify.server.qevent.SaveEvent;
import com.caldabex.base.notify.server.qevent.SendEvent;
import com.caldabex.base.notify.server.qevent.TimerEvent;
import com.caldabex.base.queue.RMessageQueue;
import com.caldabex.base.util.Base;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class NotifyEngine extends Base{
	/**
	 * Created when the class loads, so the constructor's queue setup runs once before any handler
	 * can be called.
	 */
	public static NotifyEngine engine = new NotifyEngine();
	/**
	 * Shared by every send path; initQueue closes any existing queue before replacing it.
	 */
	public RMessageQueue msgQ;
	public MessageStation mstation = new MessageStation();
	/** 定时消息扫描，随引擎启动 */
	public TimerHandler timerHandler = TimerHandler.handler;
	
	/**
	 * 在该项目下供其余命令发通知使用
	 * @throws Exception
	 */
	public void send(String sendUser, String title, String content, String sendFrom, Object... o) throws Exception {
		// Each vararg is cast to Receiver, so passing any other type throws ClassCastException. A
		// null or empty array is rejected before sendUser is checked, so a call missing both
		// reports the missing receivers.
		NotifyMsg notifMsg = new NotifyMsg();
		if(o != null && o.length > 0){
			NotifyMsg.To to = null;
			String toStr = null;
			String toTypeStr = null;
			for(Object obj : o){
				Receiver recv = (Receiver)obj;
				toStr = recv.id;
				toTypeStr = recv.type;
				// A null or empty type becomes TYPE_USER; the id is used as given, even when null.
				if(recv.type == null || recv.type.isEmpty()){
					toTypeStr = NotifyMsg.To.TYPE_USER;
				}
				to = notifMsg.new To(toStr, toTypeStr);
				notifMsg.addTo(to);
			}
		}else{
			throw new Exception("没有传入参数:接收人");
		}
		if(sendUser == null){
			throw new Exception("没有传入参数sendUser:发送人");
		}
		notifMsg.setSendUser(sendUser);
		notifMsg.setTitle(title);
		notifMsg.setContent(content);
		// Direct calls are always immediate, one-shot and sent once, whatever the caller wants.
		notifMsg.setSendMode(NotifyMsg.SEND_MODE_IMMEDIATE); //即时发送
		notifMsg.setTimerType(NotifyMsg.TIMER_TYPE_ONCE); //单次
		notifMsg.setSendTimes(1); //1次
		
		notifMsg.setFromType("outer");
		notifMsg.setSendFrom(sendFrom);
		
		// Save and send are queued together in a single pushEvent call, with the save event listed
		// first.
		msgQ.pushEvent(
				new MsgEvent[]{new SaveEvent(notifMsg), new SendEvent(notifMsg)},
				null
			);
	}
	/**
	 * 保存一个发送消息
	 * @param in message
	 * in [jSendMsgBean:{}]
	 * out [sendId]
	 * @throws Exception
	 */
	public void save(Message message) throws Exception {
		// The bean is required; fillFromBean then enforces sendUser and, when there is no sendId,
		// toList.
		RandooJsonBean jSendMsgBean = (RandooJsonBean)message.get("in", "jSendMsgBean");
		if(jSendMsgBean == null){
			throw new Exception("没有传入参数jMessageBean");
		}
		NotifyMsg msg = new NotifyMsg();
		// The save event is noticed directly here instead of going through msgQ, and sendId is
		// read from msg only after notice returns.
		fillFromBean(jSendMsgBean, message, msg);
		//事件
		new SaveEvent(msg).notice();
		//回参
		message.set("out", "sendId", msg.getSendId());
	}
	/**
	 * 发送消息
	 * 必须传入参数jSendMsgBean，如果jSendMsgBean里有sendId则认为
	 * 该消息存在
	 * @param in message
	 * in [jSendMsgBean:{}]
	 * @throws Exception
	 */
	public void send(Message message) throws Exception {
		RandooJsonBean jSendMsgBean = (RandooJsonBean)message.get("in", "jSendMsgBean");
		if(jSendMsgBean == null){
			throw new Exception("没有传入参数jMessageBean");
		}
		NotifyMsg msg = null;
		// Whether sendId is present picks the path. A value that is not a Long throws
		// ClassCastException, and an absent key means a new message.
		Long sendId = (Long)jSendMsgBean.get("sendId");
		if(sendId == null){
			//保存消息
			msg = new NotifyMsg();
			fillFromBean(jSendMsgBean, message, msg);
			
			msgQ.pushEvent(
					new MsgEvent[]{new SaveEvent(msg), new SendEvent(msg)},
					null
				);
		}else{
			// Only the id is set, so every other field in the bean is ignored, and only a send
			// event is queued.
			msg = new NotifyMsg(sendId.longValue());
			msgQ.pushEvent(
					new SendEvent(msg)
				);
		}
	}
	/**
	 * 接收消息
	 * 会从队列中取出所有消息并且返回
	 * @param in message
	 * in receiver
	 * out jRecvMsgList[RandooJsonBean]
	 * @throws Exception
	 */
	public void recv(Message message) throws Exception {
		// jRecvMsgBeanT acts as a template; createBean is called on it once per pending message,
		// so it must be supplied whenever the receiver has any.
		String receiver = (String)message.get("in", "receiver");
		RandooJsonBean jRecvMsgBeanT = (RandooJsonBean)message.get("in", "jRecvMsgBeanT");
		if(receiver == null){
			throw new Exception("The argument of receiver doesn't exist");
		}
		List<RecvMsg> msgList = NewMessageCenter.center.getNewMsgByReceiver(receiver);
		List<RandooJsonBean> jRecvMsgList = new ArrayList<RandooJsonBean>();
		RandooJsonBean jMsgBean = null;
		// Each RecvMsg becomes a bean with six fields, five of them taken from its NotifyMsg.
		for(RecvMsg msg : msgList){
			jMsgBean = jRecvMsgBeanT.createBean();
			jMsgBean.set("sendId", msg.getNotifyMsg().getSendId());
			jMsgBean.set("recvId", msg.getRecvId());
			jMsgBean.set("sendUser", msg.getNotifyMsg().getSendUser());
			jMsgBean.set("sendTime", msg.getNotifyMsg().getSendTime());
			jMsgBean.set("title", msg.getNotifyMsg().getTitle());
			jMsgBean.set("content", msg.getNotifyMsg().getContent());
			jRecvMsgList.add(jMsgBean);
		}
		message.set("out", "jRecvMsgList", jRecvMsgList);
	}
	/**
	 * 标记接收消息为已读
	 * 会更新状态为已读
	 * @param in message
	 * in [recvId,receiver]
	 * @throws Exception
	 */
	public void read(Message message) throws Exception {
		// The value is unboxed into a long, so a missing recvId throws NullPointerException before
		// anything is changed.
		long recvId = (Long)message.get("in", "recvId");
		String receiver = (String)message.get("in", "receiver");
		// The in-memory entry is removed before the database row is marked read. The SQL matches
		// on id alone, so receiver only affects this removal.
		NewMessageCenter.center.removeMsg(receiver, recvId);
		DBConnection db = newBusDB();
		db.update(
				"UPDATE T_MESSAGE_RECEIVE SET RECEIVE_STATUS='read' WHERE id=?",
				new DBParameter[]{new DBParameter(2, Long.valueOf(recvId))}
			);
	}
	
	public void getMsgList(Message message) throws Exception {
		// Defaults: page 0, 10 rows, getType "N".
		Integer page = message.get("in", "page") != null ? (Integer)message.get("in", "page") : 0;
		Integer rows = message.get("in", "rows") != null ? (Integer)message.get("in", "rows") : 10;
		String operateUser = message.get("in", "operateUser") != null ? (String)message.get("in", "operateUser") : null;
		String getType = message.get("in", "getType") != null ? (String)message.get("in", "getType") : "N";
		RandooJsonBean jMsgBean = (RandooJsonBean)message.get("in", "jMsgBean");
		RandooJsonBean jUserBean = (RandooJsonBean)message.get("in", "jUserBean");
		List<RandooJsonBean> jMsgList = MsgManager.getMsgList(jMsgBean, jUserBean, page, rows, operateUser, getType);
		// The count uses only operateUser and getType, not paging or the beans, so it is the total
		// across all pages.
		int count = MsgManager.getMsgListCount(operateUser, getType);
		message.set("out", "jMsgList", jMsgList);
		message.set("out", "jMsgCount", count);
	}
	
	public void getMsgDetail(Message message) throws Exception {
		// msgId must be a Long; a missing one is rejected before MsgManager is called.
		Long msgId = (message.get("in", "msgId") != null) ? (Long)message.get("in", "msgId") : null;
		if(msgId == null){
			throw new Exception("没有传消息id");
		}
		RandooJsonBean jMsgBean = (RandooJsonBean)message.get("in", "jMsgBean");
		RandooJsonBean jUserBean = (RandooJsonBean)message.get("in", "jUserBean");
		RandooJsonBean jMessage = MsgManager.getMsgDetail(jMsgBean, jUserBean, msgId);
		message.set("out", "jMessage", jMessage);
	}
	
	public void deleteMessage(Message message) throws Exception{
		Long msgId = (message.get("in", "msgId") != null) ? (Long)message.get("in", "msgId") : null;
		if(msgId == null){
			throw new Exception("没有传消息id");
		}
		MsgManager.deleteMessage(msgId);
	}
	
	public void getRecvList(Message message) throws Exception {
		// msgId may stay null and is passed on as is, and userCode defaults to the empty string.
		Long msgId = (message.get("in", "msgId") != null) ? (Long)message.get("in", "msgId") : null;
		String userCode = (message.get("in", "userCode") != null) ? (String)message.get("in", "userCode") : "";
		RandooJsonBean jGroupsBean = (RandooJsonBean)message.get("in", "jGroupsBean");
		RandooJsonBean jUserBean = (RandooJsonBean)message.get("in", "jUserBean");
		List<RandooJsonBean> jGroupUserList = RecvManager.getGroupListAll(jGroupsBean, jUserBean, msgId, userCode);
		
		message.set("out", "jGroupUserList", jGroupUserList);
	}
	
	public void getGroupList(Message message) throws Exception {
		Integer page = message.get("in", "page") != null ? (Integer)message.get("in", "page") : 0;
		Integer rows = message.get("in", "rows") != null ? (Integer)message.get("in", "rows") : 10;
		String name = message.get("in", "name") != null ? (String)message.get("in", "name") : null;
		String remark = message.get("in", "remark") != null ? (String)message.get("in", "remark") : null;
		// userCode defaults to "user" here, unlike getRecvList.
		String userCode = (message.get("in", "userCode") != null) ? (String)message.get("in", "userCode") : "user";
		RandooJsonBean jGroupsBean = (RandooJsonBean)message.get("in", "jGroupsBean");
		RandooJsonBean jUserBean = (RandooJsonBean)message.get("in", "jUserBean");
		message.set("out", "jGroupUserList", RecvManager.getGroupList(userCode, page, rows, name, remark, jGroupsBean, jUserBean));
		
		// The count takes the same filters as the list but no paging.
		message.set("out", "jGroupUserCount", RecvManager.getGroupListCount(userCode, name, remark));
	}
	
	public void getGroupDetail(Message message) throws Exception {
		// A missing id is passed to RecvManager as null, not rejected.
		Long id = (message.get("in", "id") != null) ? (Long)message.get("in", "id") : null;
		RandooJsonBean jGroupsBean = (RandooJsonBean)message.get("in", "jGroupsBean");
		RandooJsonBean jUserBean = (RandooJsonBean)message.get("in", "jUserBean");
		RandooJsonBean group = RecvManager.getGroupDetail(jGroupsBean, jUserBean, id);
		message.set("out", "group", group);
	}
	
	public void editGroup(Message message) throws Exception {
		Long id = (message.get("in", "id") != null) ? (Long)message.get("in", "id") : null;
		String userCode = (message.get("in", "userCode") != null) ? (String)message.get("in", "userCode") : null;
		String type = (message.get("in", "type") != null) ? (String)message.get("in", "type") : "user";
		String name = (message.get("in", "name") != null) ? (String)message.get("in", "name") : null;
		String remark = (message.get("in", "remark") != null) ? (String)message.get("in", "remark") : null;
		String desc = (message.get("in", "desc") != null) ? (String)message.get("in", "desc") : null;
		String[] userArray = (message.get("in", "userList") != null) ? (String[])message.get("in", "userList") : null;
		// A null id means create, which needs userCode and uses type, defaulting to "user". A
		// non-null id means update, where type and userCode are ignored.
		if(id == null){
			if(userCode == null){
				throw new Exception("未传创建人编码userCode："+userCode);
			}
			RecvManager.addGroup(name, remark, desc, userArray, type, userCode);
		}else{
			RecvManager.updateGroup(id, name, remark, desc, userArray);
		}
	}
	
	public void deleteGroup(Message message) throws Exception {
		Long id = (message.get("in", "id") != null) ? (Long)message.get("in", "id") : null;
		if(id == null){
			throw new Exception("没有传消息id");
		}
		RecvManager.delGroup(id);
	}
	
	public void getRecvByName(Message message) throws Exception {
		// A missing name becomes the empty string before the lookup.
		String name = (message.get("in", "name") != null) ? (String)message.get("in", "name") : "";
		RandooJsonBean jUserBean = (RandooJsonBean)message.get("in", "jUserBean");
		message.set("out", "jUserList", RecvManager.getRecvByName(jUserBean, name));
	}
	
	/**
	 * Copies bean fields onto notifMsg, and callers rely on it to validate before any event is
	 * created. sendUser is always required, and a recipient list only when the bean has no sendId.
	 */
	private void fillFromBean(RandooJsonBean jSendMsgBean, Message message, NotifyMsg notifMsg) throws Exception {
		String sendUser = (String)jSendMsgBean.get("sendUser");
		if(sendUser == null){
			throw new Exception("此消息无发送人");
		}else{
			notifMsg.setSendUser(sendUser);
		}
		
		Long sendId = (Long)jSendMsgBean.get("sendId");
		if(sendId != null){
			notifMsg.setSendId(sendId);
		}
		
		String title = (String)jSendMsgBean.get("title");
		notifMsg.setTitle(title);
		
		String content = (String)jSendMsgBean.get("content");
		notifMsg.setContent(content);
		
		List<RandooJsonBean> toList = (List<RandooJsonBean>)jSendMsgBean.get("toList");
		// A toList whose entries all lack "to" passes this check, leaving the message with no
		// recipients.
		if(sendId == null && toList == null){
			throw new Exception("此消息无接收人");
		}
		if(toList != null){
			NotifyMsg.To to = null;
			String toStr = null, toTypeStr = null;
			for(RandooJsonBean toBean : toList){
				toStr = (String)toBean.get("to");
				// Entries without "to" are logged and skipped instead of failing the whole
				// message.
				if(toStr == null){
					System.out.println("消息：from="+sendUser+",title="+title+",接收人为空，忽略该接收人...");
					continue;
				}
				toTypeStr = (String)toBean.get("toType");
				if(toTypeStr == null || toTypeStr.isEmpty()){
					toTypeStr = NotifyMsg.To.TYPE_USER;
				}
				to = notifMsg.new To(toStr, toTypeStr);
				notifMsg.addTo(to);
			}
		}

		// Optional fields from here on overwrite NotifyMsg's own values only when present.
		// triggerTime is the exception: it is set even when null, and so are title and content
		// above.
		String sendMode = (String)jSendMsgBean.get("sendMode");
		if(sendMode != null){
			notifMsg.setSendMode(sendMode);
		}
		
		String timerType = (String)jSendMsgBean.get("timerType");
		if(timerType != null){
			notifMsg.setTimerType(timerType);
		}
		
		Timestamp triggerTime = (Timestamp)jSendMsgBean.get("triggerTime");
		notifMsg.setTriggerTime(triggerTime);
		
		Integer cycleInterval = (Integer)jSendMsgBean.get("cycleInterval");
		if(cycleInterval != null){
			notifMsg.setCycleInterval(cycleInterval);
		}
		
		Integer sendTimes = (Integer)jSendMsgBean.get("sendTimes");
		if(sendTimes != null){
			notifMsg.setSendTimes(sendTimes);
		}
		
		String fromType = (String)jSendMsgBean.get("fromType");
		if(fromType != null){
			notifMsg.setFromType(fromType);
		}
		
		String sendFrom = (String)jSendMsgBean.get("sendFrom");
		if(sendFrom != null){
			notifMsg.setSendFrom(sendFrom);
		}
		
		Integer appendInterval = (Integer)jSendMsgBean.get("appendInterval");
		if(appendInterval != null){
			notifMsg.setAppendInterval(appendInterval);
		}
	}
	
	private NotifyEngine(){
		// Any exception from initQueue is printed and swallowed, so construction never fails.
		try {
			initQueue();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private void initQueue() throws Exception {
		// Stays 10 when the NOTIF/MSG_POOL_SIZE item cannot be read or parsed as an integer.
		int msgPoolSize = 10;
		try{
			msgPoolSize = Integer.parseInt(ConfigLib.getInstance().getSystemItemValue("NOTIF", "MSG_POOL_SIZE"));
		}catch (Exception e){
			e.printStackTrace();
		}
		if(msgQ != null){
			msgQ.close();
			msgQ = null;
		}
		msgQ = new RMessageQueue(msgPoolSize);
	}

	/**
	 * Combines a cycle-style prefix from TimerEvent with a value parsed from binary and returns
	 * their sum.
	 */
	public static Integer getInterval(String binary, int type) throws Exception {
		while(binary.length() < 32) binary = "0"+binary;
		int prefix = 0, suffix = 0;
		if(type == 1){ //每月（前8位为10000000）
			prefix = TimerEvent.CYCLE_STYLE_MONTH;
		}else if(type == 2){//每周（前8位为01000000）
			prefix = TimerEvent.CYCLE_STYLE_WEEK;
		}else if(type == 3){//间隔（前8位为00100000）
			prefix = TimerEvent.CYCLE_STYLE_INTERVAL;
			// For intervals the padded string is parsed as decimal, not binary. For example, "30"
			// becomes 30 zero-padded characters and then 30, so the result is the interval prefix
			// plus 30.
			suffix = Integer.parseInt(binary);
			return prefix + suffix;
		}else{
			throw new Exception("传入的转换类型有误（1-每月；2-每周；3-间隔）:type = " + type);
		}
		
		// After padding, any input of up to 32 characters is exactly 32 long and passes; longer
		// input must be a multiple of 8.
		if(binary == null || binary.equals("") || binary.length()%8 != 0){
			throw new Exception("传入的二进制字符串有误(输入的字符串长度是8的倍数，比如：1 要写成00000001):binary = " + binary);
		}
		
		StringBuffer tmp = new StringBuffer();
		int iTmp = 0;
		// Each group of four characters becomes one hex digit. The digit weights are 8, 4, 2 and
		// 1, from 4-j-1 as j runs from 0 to 3.
		for(int i=0; i<binary.length(); i+=4){
			iTmp = 0;
			for(int j=0; j<4; j++){
				iTmp += Integer.parseInt(binary.substring(i+j, i+j+1)) << (4-j-1);
			}
			tmp.append(Integer.toHexString(iTmp));
		}
		// For example, "1000001" pads to 25 zeros followed by 1000001, builds hex "00000041" and
		// gives 65. If the first padded character is 1, the hex value exceeds Integer.MAX_VALUE
		// and parseInt throws NumberFormatException.
		suffix = Integer.parseInt(tmp.toString(), 16);
		
		return prefix + suffix;
	}
}
