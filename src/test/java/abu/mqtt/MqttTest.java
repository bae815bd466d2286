/*
 * Sends one message through a live broker and checks that both sides see it. A subscriber on a
 * topic unique to the run records the topic and the UTF-8 payload. A publisher then sends
 * non-ASCII text at QoS 1, and both callbacks must fire within ten seconds. Each client registers
 * its callback before open, and the subscription is made before the publish, so the message cannot
 * go out before anyone listens.
 */
package abu.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Against the mosquitto broker that test.sh starts on 127.0.0.1:11883.
 */
public class MqttTest {

	private static final String BROKER = "tcp://127.0.0.1:11883";

	@Test
	public void publishReachesSubscriber() throws Exception {
		final BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);
		final BlockingQueue<Object> delivered = new ArrayBlockingQueue<Object>(10);
		// nanoTime makes the topic differ on each run, so messages from other runs on the same
		// broker do not reach this subscriber.
		String topic = "caldabex/test/" + System.nanoTime();

		Mqtt subscriber = new Mqtt(BROKER, "sub" + System.nanoTime());
		// The callback reads args[0] as the topic and args[2] as the payload bytes.
		subscriber.registerSubscribeCallBack(args -> received.add(args[0] + "=" + new String((byte[]) args[2], "UTF-8")));
		subscriber.open();
		subscriber.subscribe(new String[] { topic, topic + "/other" });

		Mqtt publisher = new Mqtt(BROKER, "pub" + System.nanoTime(), 30);
		publisher.registerPublisherCallBack(args -> delivered.add(args.length));
		publisher.open();
		publisher.publish(topic, "你好", 1, 5000);

		assertEquals(topic + "=你好", received.poll(10, TimeUnit.SECONDS));
		assertTrue(delivered.poll(10, TimeUnit.SECONDS) != null);
		// An empty payload at QoS 0 is only checked for being accepted, and nothing waits for its
		// delivery.
		publisher.publish(topic, "", 0, 5000);
		publisher.close();
		subscriber.close();
	}
}
