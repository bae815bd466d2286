/*
 * Checks the queues, TimedMap and PollingArray for event order, expiry and the ending of their
 * threads. Leaked threads are found by name: threads scans all live threads. Tests either compare
 * the set before and after close, or check that no thread is named after an event, a key or a
 * worker.
 */
package abu.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;

import abu.array.PollingArray;
import abu.map.TimedMap;
import abu.pool.service.Event;
import abu.queue.event.CleanedEventQueue;
import abu.queue.event.EventQueue;
import abu.queue.scanner.TimedScannerQueue;

import com.caldabex.base.queue.RMessageQueue;
import com.caldabex.base.queue.RTimedMessageQueue;

public class QueueTest {

	@Test
	public void messageQueueRunsEventArrayInOrder() throws Exception {
		final List<String> order = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(1);
		// Records the handler threads that already exist, so those left by other tests do not
		// affect the comparison after close.
		Set<Thread> before = threads("MessageHandlerThread");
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
		// The cast passes the array as one argument rather than as the varargs array. The expected
		// order shows the events run by index, each getting false as args[0].
		queue.pushEvent((Object) events);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("[0:false, 1:false, 2:false, 3:false, 4:false]", order.toString());
		queue.close();
		// The pause gives the worker threads time to end after close.
		Thread.sleep(200);
		assertEquals(before, threads("MessageHandlerThread"));
	}

	/** Pushes three events: none gets a timer thread of its own, and each is run once. */
	private static void pushWithoutThreadPerEvent(Consumer<Event[]> push) throws Exception {
		final List<Object> noticed = Collections.synchronizedList(new ArrayList<Object>());
		Event[] events = new Event[3];
		for (int i = 0; i < events.length; i++)
			events[i] = args -> noticed.add(args[0]);
		push.accept(events);
		// No thread is named after any event's toString, so no event has a timer thread of its
		// own.
		for (Event e : events)
			assertFalse(threadNamed(e.toString()));
		Thread.sleep(300);
		assertEquals("[false, false, false]", noticed.toString());
	}

	@Test
	public void timedQueuesRunTheirTimeoutsOnOneThread() throws Exception {
		RTimedMessageQueue messages = new RTimedMessageQueue(1);
		// The cast passes the events as the varargs array itself.
		pushWithoutThreadPerEvent(events -> messages.pushEvent((Object[]) events));
		messages.close();
		CleanedEventQueue cleaned = new CleanedEventQueue(100, new ArrayList<Event>());
		pushWithoutThreadPerEvent(cleaned::pushEvent);
		cleaned.shutdown();
	}

	@Test
	public void timedScannerQueueDropsExpiredEntries() throws Exception {
		// The predicate drops an entry only when its value is "old" and its time in args[2] has
		// been reached, so "keep" is never dropped.
		TimedScannerQueue<String> queue = new TimedScannerQueue<String>(0, 50,
				args -> "old".equals(args[0]) && System.currentTimeMillis() - (Long) args[2] >= 0);
		queue.push("keep");
		queue.push("old");
		// The pause gives the scanner several rounds to remove "old".
		Thread.sleep(500);
		assertEquals("keep", queue.get(0));
		assertEquals("keep", queue.pop());
		try {
			// After pop, "old" is gone as well, so index 0 is out of range.
			queue.get(0);
			throw new AssertionError("old still queued");
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void eventQueueRunsTheEventsBehindOneThatThrowsOnce() throws Exception {
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		EventQueue queue = new EventQueue();
		// The first event throws, yet the event behind it and a later push must still run, so the
		// worker survives the exception.
		queue.pushEvent(args -> {
			calls.add("bad");
			throw new IllegalStateException("fails");
		}, args -> calls.add("behind"));
		Thread.sleep(300);
		queue.pushEvent(args -> calls.add("next"));
		Thread.sleep(300);
		assertEquals("[bad, behind, next]", calls.toString());
	}

	@Test
	public void eventQueueWorkerStopsOnShutdown() throws Exception {
		EventQueue queue = new EventQueue(new ArrayList<Event>());
		// The pause lets the worker start before shutdown.
		Thread.sleep(100);
		queue.shutdown();
		Thread.sleep(200);
		// The worker thread carries the queue's toString as its name.
		assertFalse(threadNamed(queue.toString()));
	}

	@Test
	public void timedMapExpiresUnderItsLockAndEndsItsTimers() throws Exception {
		final List<Object> removed = Collections.synchronizedList(new ArrayList<Object>());
		// The callback gets the removed key in args[0], and both entries are expected gone within
		// 1.5 s.
		TimedMap<String, String> map = new TimedMap<String, String>(1, args -> removed.add(args[0]));
		map.put("k1", "v");
		map.put("k2", "v");
		Thread.sleep(1500);
		assertTrue(map.isEmpty());
		assertEquals(2, removed.size());
		// No timer thread named after a key may remain.
		assertFalse(threadNamed("k1") || threadNamed("k2"));
	}

	@Test
	public void pollingArrayDropsEveryCopyAndEndsWithTheList() throws Exception {
		PollingArray<String> list = new PollingArray<String>(60000, 50);
		// removeAll removes both copies of "a".
		list.addAll(Arrays.asList("a", "b", "a"));
		list.removeAll(Arrays.asList("a"));
		list.add("c");
		list.remove("b");
		assertEquals("[c]", list.toString());
		// Dropping the only reference lets the list be collected. GC is asked up to 20 times, 100
		// ms apart, until the handler thread ends.
		list = null;
		for (int i = 0; i < 20 && threadNamed("PollingArrayHandlerThread"); i++) {
			System.gc();
			Thread.sleep(100);
		}
		assertFalse(threadNamed("PollingArrayHandlerThread"));
	}

	/**
	 * Names must match exactly.
	 */
	private static Set<Thread> threads(String name) {
		Set<Thread> named = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (name.equals(t.getName()))
				named.add(t);
		return named;
	}

	private static boolean threadNamed(String name) {
		return !threads(name).isEmpty();
	}
}
