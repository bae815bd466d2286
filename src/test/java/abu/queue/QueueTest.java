package abu.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import abu.pool.service.Event;
import abu.queue.event.EventQueue;
import abu.queue.scanner.TimedScannerQueue;

import com.caldabex.base.queue.RMessageQueue;

public class QueueTest {

	@Test
	public void messageQueueRunsEventArrayInOrder() throws Exception {
		final List<String> order = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(1);
		RMessageQueue queue = new RMessageQueue(2);
		Event[] events = new Event[5];
		for (int i = 0; i < events.length; i++) {
			final int n = i;
			events[i] = args -> {
				order.add(n + ":" + args[0]);
				if (n == 4)
					done.countDown();
			};
		}
		queue.pushEvent((Object) events);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("[0:false, 1:false, 2:false, 3:false, 4:false]", order.toString());
		queue.close();
	}

	@Test
	public void timedScannerQueueDropsExpiredEntries() throws Exception {
		TimedScannerQueue<String> queue = new TimedScannerQueue<String>(100, 50,
				args -> "old".equals(args[0]) && System.currentTimeMillis() - (Long) args[2] >= 0);
		queue.push("keep");
		queue.push("old");
		Thread.sleep(500);
		assertEquals("keep", queue.get(0));
		assertEquals("keep", queue.pop());
		try {
			queue.get(0);
			throw new AssertionError("old still queued");
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void eventQueueRunsTheEventsBehindOneThatThrowsOnce() throws Exception {
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		EventQueue queue = new EventQueue();
		queue.pushEvent(args -> {
			calls.add("bad");
			throw new IllegalStateException("fails");
		}, args -> calls.add("behind"));
		Thread.sleep(300);
		queue.pushEvent(args -> calls.add("next"));
		Thread.sleep(300);
		assertEquals("[bad, behind, next]", calls.toString());
	}
}
