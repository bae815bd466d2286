/*
 * Checks that a pool with one slot serves four threads in turn within its timeout and calls
 * createInstance exactly once. The first thread starts 50 ms ahead of the others, while creation
 * takes 300 ms, so the other three call get while the only connection is still being made.
 */
package abu.pool;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PoolTest {

	/**
	 * open and close always succeed and isClosed is always false, so the pool can reuse this
	 * connection freely.
	 */
	private static class Plain extends Connection {
		public int open() {
			return 0;
		}

		public int close() {
			return 0;
		}

		public boolean isClosed() {
			return false;
		}
	}

	private static Thread start(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	@Test
	public void waitersTakeTurnsAndTheFirstCallsMakeOnePool() throws Exception {
		final AtomicInteger created = new AtomicInteger();
		final Pool pool = new Pool() {
			{
				// The instance initializer sets one slot, so each user must wait for the previous
				// one to free the connection.
				poolSize = 1;
				timeout = 3000;
			}

			public Connection createInstance() {
				created.incrementAndGet();
				try {
					// The sleep keeps the first creation running while the other threads call get,
					// so a second creation would show up in the count.
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				return new Plain();
			}
		};
		final List<String> results = Collections.synchronizedList(new ArrayList<String>());
		Runnable user = () -> {
			try {
				Connection c = pool.get();
				Thread.sleep(100);
				pool.free(c);
				results.add("ok");
			} catch (Exception e) {
				results.add(e.getMessage());
			}
		};
		List<Thread> threads = new ArrayList<Thread>();
		threads.add(start(user));
		// The pause lets the first thread reach get before the other three start.
		Thread.sleep(50);
		for (int i = 0; i < 3; i++)
			threads.add(start(user));
		for (Thread t : threads)
			t.join();
		// In the worst case a waiter needs about 300 ms for creation plus 3 × 100 ms of holding,
		// which is within the timeout.
		assertEquals("[ok, ok, ok, ok]", results.toString());
		assertEquals(1, created.get());
	}
}
