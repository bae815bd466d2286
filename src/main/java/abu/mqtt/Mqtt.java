package abu.mqtt;

import abu.callback.CallBack;
import abu.log.AbuLogger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class Mqtt {

	/**
	 * mqtt broker 链接地址
	 */
	private String serverUri;
	/**
	 * 客户端ID
	 */
	private String clientId;
	/**
	 * 用户信息
	 */
	private String user;

	/**
	 * 登录密码
	 */
	private String password;

	/**
	 * 是否在操作完成之后关闭链接
	 */
	private boolean closeAfterOperation = true;

	/**
	 * mqtt 客户端
	 */
	protected MqttClient client;

	/**
	 * 链接参数
	 */
	protected MqttConnectOptions connectOptions;

	/**
	 * subscriber 消息回调
	 */
	protected CallBack subscribeCallBack;

	/**
	 * publisher 消息回调
	 */
	protected CallBack publishCallBack;

	/**
	 * 断开链接消息回调
	 */
	protected CallBack lostConnectionCallBack;

	/**
	 * mqtt 客户端构造函数
	 * 
	 * @param serverUri
	 *            broker 链接地址
	 * @param clientId
	 *            客户端ID，应在服务器保持唯一
	 */
	public Mqtt(String serverUri, String clientId) {
		this(serverUri, clientId, null, null);
	}

	/**
	 * mqtt 客户端构造函数
	 * 
	 * @param serverUri
	 *            broker 链接地址
	 * @param clientId
	 *            客户端ID，应在服务器保持唯一
	 * @param keepAlive
	 *            保持心跳时间(秒），时间到没有数据传输，将发送心跳包，若是没有心跳包超时，连接中断
	 *            不传或者小于1使用默认配置
	 */
	public Mqtt(String serverUri, String clientId, int keepAlive) {
		this(serverUri, clientId, null, null, keepAlive);
	}

	/**
	 * MQTT客户端构造函数
	 * 
	 * @param serverUri
	 *            broker 链接地址
	 * @param clientId
	 *            客户端ID，应在服务器保持唯一
	 * @param user
	 *            用户信息
	 * @param password
	 *            登录密码
	 */
	public Mqtt(String serverUri, String clientId, String user, String password) {
		this(serverUri, clientId, user, password, 0);
	}

	/**
	 * MQTT客户端构造函数
	 * 
	 * @param serverUri
	 *            broker 链接地址
	 * @param clientId
	 *            客户端ID，应在服务器保持唯一
	 * @param user
	 *            用户信息
	 * @param password
	 *            登录密码
	 * @param keepAlive
	 *            保持心跳时间（秒），时间到没有数据传输，将发送心跳包，若是没有心跳包超时，连接中断 不传或者小于1使用默认配置
	 */
	public Mqtt(String serverUri, String clientId, String user, String password, int keepAlive) {
		this.serverUri = serverUri;
		this.clientId = clientId;
		this.user = user;
		this.password = password;
		try {
			this.client = new MqttClient(this.serverUri, this.clientId, new MemoryPersistence());
			// 注册回调函数
			this.client.setCallback(new MqttCallback() {

				@Override
				public void connectionLost(Throwable t) {
					// broker 链接中断
					if (lostConnectionCallBack != null) {
						try {
							// The callback's result is unboxed to boolean. True reconnects once with
							// the same options. False skips the reconnect, and a null or non-Boolean
							// result throws, which is caught below, so no reconnect happens either.
							if ((boolean) lostConnectionCallBack.call(t)) {
								client.connect(connectOptions);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					MqttMessage message = null;
					try {
						message = token.getMessage();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (publishCallBack != null) {
						try {
							if (message == null) {
								// The cast passes the topics array as a single varargs element. The
								// callback therefore gets one argument when the message is unavailable
								// and three (topics, qos, payload) otherwise.
								publishCallBack.call((Object) token.getTopics());
							} else {
								publishCallBack.call(token.getTopics(), message.getQos(), message.getPayload());
							}
						} catch (Exception e) {
							AbuLogger.log.error(e.getMessage());
						}
					}
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					// 到达消息
					if (subscribeCallBack != null)
						subscribeCallBack.call(topic, message.getQos(), message.getPayload());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.connectOptions = new MqttConnectOptions();
		// With a persistent session the broker keeps this clientId's subscriptions and queued QoS
		// 1/2 messages across disconnects. That is why subscribe can close right after subscribing
		// and still receive those messages on a later connect.
		this.connectOptions.setCleanSession(false);
		if (this.user != null && !this.user.isEmpty())
			this.connectOptions.setUserName(this.user);
		if (this.password != null && !this.password.isEmpty())
			this.connectOptions.setPassword(this.password.toCharArray());
		// 连接超时
		this.connectOptions.setConnectionTimeout(30);
		// 设置心跳时间
		if (keepAlive > 0)
			this.connectOptions.setKeepAliveInterval(keepAlive);
	}

	/**
	 * 打开MQTT服务
	 * 
	 * @throws Exception
	 */
	public void open() throws Exception {
		// Switches to persistent mode, so later publish and subscribe calls leave the connection
		// open.
		closeAfterOperation = false;
		this.client.connect(this.connectOptions);
	}

	/**
	 * 线程启动MQTT服务
	 */
	public void start() {
		// Connects on a separate thread and returns immediately. Connect failures are only logged,
		// so check isOpened() afterwards.
		new Thread(() -> {
			try {
				open();
			} catch (Exception e) {
				AbuLogger.log.error(null, e);
			}
		}).start();
	}

	/**
	 * 关闭MQTT服务
	 */
	public void close() throws Exception {
		// Restores per-call mode even when the client is already disconnected.
		closeAfterOperation = true;
		if (this.client.isConnected())
			this.client.disconnect();
	}

	/**
	 * 发送消息
	 * 
	 * @param topic
	 *            Topic信息
	 * @param message
	 *            发送的消息
	 * @throws Exception
	 */
	public void publish(String topic, String message) throws Exception {
		// -1 means publish without waiting for delivery.
		this.publish(topic, message, 0, -1);
	}

	/**
	 * 发送消息
	 * 
	 * @param topic
	 *            Topic信息
	 * @param message
	 *            发送的消息
	 * @param Qos
	 *            消息质量，0：尽最大努力 1：至少一次 2：只有一次
	 * @throws Exception
	 */
	public void publish(String topic, String message, int Qos) throws Exception {
		this.publish(topic, message, Qos, -1);
	}

	/**
	 * 发送消息
	 * 
	 * @param topic
	 *            Topic信息
	 * @param message
	 *            发送的消息
	 * @param QoS
	 *            消息质量，0：尽最大努力 1：至少一次 2：只有一次
	 * @param timeout
	 *            等待时间 <0 为不等待，=0为一直等待，>0为等待时间
	 * @throws Exception
	 */
	public void publish(String topic, String message, int QoS, long timeout) throws Exception {
		if (!this.client.isConnected()) {
			this.client.connect(this.connectOptions);
		}
		MqttTopic mtopic = this.client.getTopic(topic);
		MqttMessage msg = new MqttMessage();
		msg.setQos(QoS);
		// Every message is retained, so the broker keeps the last one per topic and replays it to
		// later subscribers.
		msg.setRetained(true);
		// The payload is always UTF-8 encoded.
		msg.setPayload(message.getBytes("UTF-8"));
		MqttDeliveryToken token = mtopic.publish(msg);
		// Timeout is in milliseconds. Negative returns without waiting, zero blocks until delivery
		// completes. Example: 5000 waits at most five seconds.
		if (timeout > 0) {
			token.waitForCompletion(timeout);
		} else if (timeout == 0) {
			token.waitForCompletion();
		}
		// In per-call mode (before open() or after close()), each publish or subscribe connects on
		// demand and disconnects when done.
		if (this.closeAfterOperation) {
			this.close();
		}
	}

	/**
	 * 订阅
	 * 
	 * @param topicFilter
	 *            topicFilter Topic信息
	 */
	public void subscribe(String topicFilter) throws Exception {
		if (!this.client.isConnected()) {
			this.client.connect(this.connectOptions);
		}
		this.client.subscribe(topicFilter);
		if (this.closeAfterOperation) {
			this.close();
		}
	}

	/**
	 * 订阅
	 * 
	 * @param topicsFilter
	 *            topicFilter Topic信息
	 */
	public void subscribe(String[] topicsFilter) throws Exception {
		if (!this.client.isConnected()) {
			this.client.connect(this.connectOptions);
		}
		this.client.subscribe(topicsFilter);
		if (this.closeAfterOperation) {
			this.close();
		}
	}

	/**
	 * 订阅
	 * 
	 * @param topicFilter
	 *            topicFilter Topic信息
	 */
	public void subscribe(String topicFilter, int QoS) throws Exception {
		if (!this.client.isConnected()) {
			this.client.connect(this.connectOptions);
		}
		this.client.subscribe(topicFilter, QoS);
		if (this.closeAfterOperation) {
			this.close();
		}
	}

	/**
	 * 订阅
	 * 
	 * @param topicsFilter
	 *            topicFilter Topic信息
	 */
	public void subscribe(String[] topicsFilter, int[] QoS) throws Exception {
		if (!this.client.isConnected()) {
			this.client.connect(this.connectOptions);
		}
		this.client.subscribe(topicsFilter, QoS);
		if (this.closeAfterOperation) {
			this.close();
		}
	}

	/**
	 * 判断MQTT服务是否打开
	 */
	public boolean isOpened() {
		return this.client.isConnected();
	}

	public String getServerUri() {
		return serverUri;
	}

	public String getClientId() {
		return clientId;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * 注册 publisher 和 subscriber 消息回调函数
	 * 
	 * @param subscribeCallBack
	 *            Subscriber 回调函数
	 * @param publishCallBack
	 *            Publisher 回调函数
	 */
	public void registerCallBack(CallBack subscribeCallBack, CallBack publishCallBack) {
		this.subscribeCallBack = subscribeCallBack;
		this.publishCallBack = publishCallBack;
	}

	/**
	 * 注册 subscriber 回调函数
	 * 
	 * @param subscribeCallBack
	 *            Subscriber 回调函数
	 */
	public void registerSubscribeCallBack(CallBack subscribeCallBack) {
		this.subscribeCallBack = subscribeCallBack;
	}

	/**
	 * 注册 publisher 回调函数
	 * 
	 * @param publishCallBack
	 *            Publisher 回调函数
	 */
	public void registerPublisherCallBack(CallBack publishCallBack) {
		this.publishCallBack = publishCallBack;
	}

	/**
	 * 注册丢失链接回调函数
	 * 
	 * @param lostConnectionCallBack
	 *            断开链接回调函数
	 */
	public void registerLostConnectionCallBack(CallBack lostConnectionCallBack) {
		this.lostConnectionCallBack = lostConnectionCallBack;
	}

}
