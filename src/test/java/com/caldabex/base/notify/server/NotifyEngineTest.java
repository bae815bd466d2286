/*
 * Drives the notify engine's group, send, receive, read, list, detail and delete operations by
 * putting values in the in section and reading results from the out section. Four users are
 * inserted once for the class. Groups and messages that tests create stay in the database, so
 * assertions look for their own titles or use lower bounds. Delivery happens apart from the send
 * call, so awaitMessage polls a receiver's inbox until the title shows up or the deadline passes.
 */
package com.caldabex.base.notify.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.net.message.Message;

import com.caldabex.base.json.RandooJsonBean;
import com.caldabex.base.util.Base;

/**
 * Calls NotifyEngine.engine with Messages as the host platform does, against the test MariaDB.
 */
public class NotifyEngineTest {

	/**
	 * Reading this static field at class load reaches NotifyEngine before any test body runs.
	 */
	private static final NotifyEngine engine = NotifyEngine.engine;

	@BeforeClass
	public static void users() throws Exception {
		DBConnection db = Base.newBusDB();
		// Only 王五, n03, has 王 in the name, and the name search below depends on that.
		for (String[] user : new String[][] { { "n01", "张三" }, { "n02", "李四" }, { "n03", "王五" }, { "n04", "赵六" } })
			db.update("INSERT INTO T_USER (USER_ID,USER_NAME) VALUES (?,?)",
					new DBParameter[] { new DBParameter(3, user[0]), new DBParameter(3, user[1]) });
	}

	/**
	 * Takes name and value pairs for the in section; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Message in(Object... nameValues) {
		Message message = new Message();
		for (int i = 0; i < nameValues.length; i += 2)
			message.set("in", (String) nameValues[i], nameValues[i + 1]);
		return message;
	}

	/**
	 * A toType of group makes to a group name; the tests pass null or an empty string when to is a
	 * user code.
	 */
	private static RandooJsonBean to(String to, String toType) {
		RandooJsonBean bean = new RandooJsonBean();
		bean.set("to", to);
		bean.set("toType", toType);
		return bean;
	}

	/**
	 * The sender is always n01; toList stays unset when no receiver is given, which is the refused
	 * case below.
	 */
	private static RandooJsonBean sendBean(String title, RandooJsonBean... toList) {
		RandooJsonBean bean = new RandooJsonBean();
		bean.set("sendUser", "n01");
		bean.set("title", title);
		bean.set("content", "内容:" + title);
		if (toList.length > 0)
			bean.set("toList", new ArrayList<RandooJsonBean>(Arrays.asList(toList)));
		return bean;
	}

	@SuppressWarnings("unchecked")
	private static List<RandooJsonBean> recv(String receiver) throws Exception {
		Message message = in("receiver", receiver, "jRecvMsgBeanT", new RandooJsonBean());
		engine.recv(message);
		return (List<RandooJsonBean>) message.get("out", "jRecvMsgList");
	}

	/** Waits until the receiver holds a message with this title. */
	private static RandooJsonBean awaitMessage(String receiver, String title, long millis) throws Exception {
		// Checks at least once even for a zero wait, then every 200 ms; fail throws, so the return
		// after it is never reached.
		long deadline = System.currentTimeMillis() + millis;
		do {
			for (RandooJsonBean msg : recv(receiver))
				if (title.equals(msg.get("title")))
					return msg;
			Thread.sleep(200);
		} while (System.currentTimeMillis() < deadline);
		fail(receiver + " did not receive " + title);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static RandooJsonBean group(String name) throws Exception {
		Message list = in("userCode", "n01", "name", name, "jGroupsBean", new RandooJsonBean(), "jUserBean", new RandooJsonBean());
		engine.getGroupList(list);
		List<RandooJsonBean> groups = (List<RandooJsonBean>) list.get("out", "jGroupUserList");
		return groups.isEmpty() ? null : groups.get(0);
	}

	@Test
	public void timerScanStartsWithTheEngine() {
		boolean running = false;
		// Passes only if some live thread is named SendMsgScann.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			running |= "SendMsgScann".equals(thread.getName());
		assertTrue(running);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void groupsAndReceivers() throws Exception {
		engine.editGroup(in("userCode", "n01", "name", "组甲", "remark", "r", "desc", "d", "userList", new String[] { "n02", "n03" }));
		RandooJsonBean group = group("组甲");
		// Two members, n02 and n03; the detail lists n02, 李四, first.
		assertEquals(2, ((List<RandooJsonBean>) group.get("userList")).size());

		Message detail = in("id", group.get("id"), "jGroupsBean", new RandooJsonBean(), "jUserBean", new RandooJsonBean());
		engine.getGroupDetail(detail);
		List<RandooJsonBean> users = (List<RandooJsonBean>) ((RandooJsonBean) detail.get("out", "group")).get("userList");
		assertEquals("李四", users.get(0).get("name"));

		Message byName = in("name", "王", "jUserBean", new RandooJsonBean());
		engine.getRecvByName(byName);
		assertEquals("n03", ((List<RandooJsonBean>) byName.get("out", "jUserList")).get(0).get("code"));

		engine.deleteGroup(in("id", group.get("id")));
		assertNull(group("组甲"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sendRecvReadListDetailDelete() throws Exception {
		engine.editGroup(in("userCode", "n01", "name", "组乙", "userList", new String[] { "n02", "n03" }));
		// The direct receiver n04 plus the two members of 组乙 make three receivers, which the
		// detail check counts.
		engine.send(in("jSendMsgBean", sendBean("通知一", to("n04", null), to("组乙", "group"))));
		RandooJsonBean forN02 = awaitMessage("n02", "通知一", 10000);
		awaitMessage("n03", "通知一", 10000);
		awaitMessage("n04", "通知一", 10000);
		assertEquals("n01", forN02.get("sendUser"));

		// Marks n02's copy read, which takes it out of n02's inbox.
		engine.read(in("recvId", forN02.get("recvId"), "receiver", "n02"));
		for (RandooJsonBean msg : recv("n02"))
			assertTrue(!"通知一".equals(msg.get("title")));

		Long sendId = (Long) forN02.get("sendId");
		// With getType Y, n02's list must hold this message and a count of 1, since n02 reads
		// nothing else. Without getType, n03's list must start with it. With S, n01's sent list
		// counts at least this one.
		Message read = in("operateUser", "n02", "getType", "Y", "jMsgBean", new RandooJsonBean(), "jUserBean", new RandooJsonBean());
		engine.getMsgList(read);
		List<RandooJsonBean> readList = (List<RandooJsonBean>) read.get("out", "jMsgList");
		assertEquals(sendId, readList.get(0).get("sendId"));
		assertEquals(1, read.get("out", "jMsgCount"));

		Message unread = in("operateUser", "n03", "jMsgBean", new RandooJsonBean(), "jUserBean", new RandooJsonBean());
		engine.getMsgList(unread);
		assertEquals(sendId, ((List<RandooJsonBean>) unread.get("out", "jMsgList")).get(0).get("sendId"));

		Message sent = in("operateUser", "n01", "getType", "S", "rows", 100, "jMsgBean", new RandooJsonBean(), "jUserBean", new RandooJsonBean());
		engine.getMsgList(sent);
		assertTrue((Integer) sent.get("out", "jMsgCount") >= 1);

		Message detail = in("msgId", sendId, "jMsgBean", new RandooJsonBean(), "jUserBean", new RandooJsonBean());
		engine.getMsgDetail(detail);
		RandooJsonBean msg = (RandooJsonBean) detail.get("out", "jMessage");
		assertEquals("内容:通知一", msg.get("content"));
		List<RandooJsonBean> receivers = (List<RandooJsonBean>) msg.get("userList");
		assertEquals(3, receivers.size());
		// Only n02 read it, so n02's status is read and the other two are new.
		for (RandooJsonBean receiver : receivers)
			assertEquals("n02".equals(receiver.get("code")) ? "read" : "new", receiver.get("readStatus"));

		// After deletion, the same detail request yields no message and n03's inbox no longer
		// holds the id.
		engine.deleteMessage(in("msgId", sendId));
		engine.getMsgDetail(detail);
		assertNull(detail.get("out", "jMessage"));
		for (RandooJsonBean left : recv("n03"))
			assertTrue(!sendId.equals(left.get("sendId")));
	}

	@Test
	public void savedMessageSentById() throws Exception {
		Message saved = in("jSendMsgBean", sendBean("通知二", to("n03", "")));
		// Saving puts the new sendId in out; a bean holding only that id then sends the saved
		// message.
		engine.save(saved);
		RandooJsonBean bySendId = new RandooJsonBean();
		bySendId.set("sendId", saved.get("out", "sendId"));
		engine.send(in("jSendMsgBean", bySendId));
		assertEquals(saved.get("out", "sendId"), awaitMessage("n03", "通知二", 10000).get("sendId"));
	}

	@Test
	public void timerMessageArrivesAtItsTime() throws Exception {
		RandooJsonBean bean = sendBean("定时", to("n02", null));
		bean.set("sendMode", NotifyMsg.SEND_MODE_TIMER);
		// Due 3 seconds ahead, so the message must be absent at 1.5 seconds and then arrive within
		// the following 10.
		bean.set("triggerTime", new Timestamp(System.currentTimeMillis() + 3000));
		engine.send(in("jSendMsgBean", bean));
		Thread.sleep(1500);
		for (RandooJsonBean msg : recv("n02"))
			assertTrue(!"定时".equals(msg.get("title")));
		awaitMessage("n02", "定时", 10000);
	}

	@Test
	public void sendWithoutReceiverIsRefused() throws Exception {
		try {
			engine.send(in("jSendMsgBean", sendBean("无人")));
			fail();
		} catch (Exception expected) {
			// The engine's exact message for a send with no receivers.
			assertEquals("此消息无接收人", expected.getMessage());
		}
		try {
			// The four-argument form without a Receiver throws, while the same call with Receiver
			// n04 delivers.
			engine.send("n01", "t", "c", "here");
			fail();
		} catch (Exception expected) {
		}
		engine.send("n01", "外部", "c", "here", new Receiver("n04"));
		awaitMessage("n04", "外部", 10000);
	}
}
