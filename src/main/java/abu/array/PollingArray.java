package abu.array;

import abu.pool.service.Event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

/**
 * This class is an expiring ArrayList. This means, you can determine whether an entry should be removed or not by adding 
 * how many milliseconds it should stay in the list, and whether it needs to be retrieved, with the 'timeout'
 * parameter of constructor. If an entry stays in the list for more than 'timeout', then it will be removed when 
 * polling occurs. If an instance of an Event is also passed to the constructor, when removal of an expired entry occurs, its 
 * notice method will be called that user can apply the desired operation upon existence of an expired entry. Polling
 * interval is 1000 milliseconds, unless it's determined manually by using the corresponding constructor parameter.
 *
 */
public class PollingArray<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Creates a new PollingArray of type T, with the given timeout, no event listener and polling interval of 1000 ms.
	 * 
	 * @param timeout the timeout (expire delay) of an entry in milliseconds.
	 */
	public PollingArray(long timeout) {
		this(timeout, 1000, null);
	}
	
	/**
	 * Creates a new PollingArray of type T, with the given timeout and polling interval, and no event listener.
	 * 
	 * @param timeout the timeout (expire delay) of an entry in milliseconds.
	 * @param interval interval between successive validation polling in milliseconds.
	 */
	public PollingArray(long timeout, long interval) {
		this(timeout, interval, null);
	}

	/**
	 * Creates a new PollingArray of type T, with the given timeout and polling interval of 1000 ms, and event listener
	 * to be notified upon an expiry being detected.
	 * 
	 * @param timeout the timeout (expire delay) of an entry in milliseconds.
	 * @param listener a reference to an instance of an Event class to be notified of an expiry.
	 */
	public PollingArray(long timeout, Event listener) {
		this(timeout, 1000, listener);
	}
	
	/**
	 * Creates a new PollingArray of type T, with the given timeout and polling interval, and event listener
	 * to be notified upon an expiry being detected.
	 * 
	 * @param timeout the timeout (expire delay) of an entry in milliseconds.
	 * @param listener a reference to an instance of an Event class to be notified of an expiry.
	 * @param interval interval between successive validation polling in milliseconds.
	 */
	public PollingArray(long timeout, long interval, Event listener) {
		this.timeout = timeout;
		this.interval = interval;
		this.listener = listener;
		// Each instance starts its own expiry thread here. It is a daemon and holds the list
		// weakly, so it ends once the list is no longer used.
		Thread expiry = new Thread(new ExpiryTask<T>(this), "PollingArrayHandlerThread");
		expiry.setDaemon(true);
		expiry.start();
	}
	
	// Every mutator locks the list, as the expiry thread does, so the list and entries change
	// together.
	@Override
	public synchronized boolean add(T e) {
		boolean result = super.add(e);
		synchronized (entries) {
			// entries mirrors the list index for index. Every mutator updates both, so position i
			// in entries always holds the timestamp of element i.
			entries.add(new TimedEntry(e));
		}
		return result;
	}
	
	@Override
	public synchronized void add(int index, T element) {
		super.add(index, element);
		synchronized (entries) {
			entries.add(index, new TimedEntry(element));
		}
	}
	
	@Override
	public synchronized boolean addAll(Collection<? extends T> c) {
		boolean result = super.addAll(c);
		synchronized (entries) {
			for (T t : c) {
				entries.add(new TimedEntry(t));			
			}
			return result;
		}
	}

	@Override
	public synchronized boolean addAll(int index, Collection<? extends T> c) {
		boolean result = super.addAll(index, c);
		synchronized (entries) {
			for (T t : c) {
				// index++ keeps the new entries in the order of c, matching super.addAll.
				entries.add(index++, new TimedEntry(t));			
			}
			return result;
		}
	}
	
	@Override
	public synchronized void clear() {
		super.clear();
		synchronized (entries) {
			entries.clear();
		}
	}
	
	@Override
	public synchronized T remove(int index) {
		T e = super.remove(index);
		synchronized (entries) {
			entries.remove(index);
		}
		return e;
	}
	
	@Override
	public synchronized boolean remove(Object o) {
		boolean result = super.remove(o);
		synchronized (entries) {
			// A TimedEntry built from o matches by value only, so the first entry with an equal
			// value is dropped, just as super.remove drops the first equal element.
			entries.remove(new TimedEntry((T) o));
		}
		return result;
	}
	
	@Override
	protected synchronized void removeRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
		synchronized (entries) {
			// Each removal shifts later entries left, so removing at fromIndex toIndex-fromIndex
			// times clears the range. For example, 2 to 5 removes three entries, each at index 2.
			while (fromIndex < toIndex) {
				entries.remove(fromIndex);
				toIndex--;
			}
		}
	}
	
	@Override
	public synchronized boolean removeAll(Collection<?> c) {
		boolean result = super.removeAll(c);
		synchronized (entries) {
			// super.removeAll drops every equal element, so every equal entry goes too.
			for (Object o : c) {
				while (entries.remove(new TimedEntry((T) o)));
			}
		}
		return result;
	}
	
	@Override
	public synchronized T set(int index, T element) {
		T previous = super.set(index, element);
		synchronized (entries) {
			// The replacement gets a fresh timestamp, so set restarts the expiry clock for that
			// position.
			entries.set(index, new TimedEntry(element));
		}
		return previous;
	}
	
	@Override
	public synchronized void trimToSize() {
		super.trimToSize();
		synchronized (entries) {
			entries.trimToSize();
		}
	}
	
	
	private class TimedEntry {
		
		public TimedEntry(T item) {
			value = item;
			timestamp = Calendar.getInstance().getTimeInMillis();
		}
		
		@Override
		public boolean equals(Object o) {
			// The timestamp is ignored, so lookups by value find an entry whenever it was added.
			return value.equals(((TimedEntry) o).value);
		}
		
		private T value;
		private long timestamp;
	}
	
	private static class ExpiryTask<T> implements Runnable {

		public ExpiryTask(PollingArray<T> list) {
			owner = new WeakReference<PollingArray<T>>(list);
			interval = list.interval;
		}
		
		@Override
		public void run() {
			boolean result = false;
			T item = null;
			ArrayList<T> poll = new ArrayList<T>();

			while (true) {
				try {
					// An interrupt only restarts the wait.
					Thread.sleep(interval);
				} catch (InterruptedException ex) {
					continue;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				PollingArray<T> owner = this.owner.get();
				// The list is gone, and so is the reason for this thread.
				if (owner == null)
					return;
				long now = Calendar.getInstance().getTimeInMillis();
				// Locks are taken owner first, then entries. owner.remove takes the entries lock
				// again, which works because Java monitors are reentrant.
				synchronized (owner) {
					synchronized (owner.entries) {
						for (int index = 0; index < owner.entries.size(); index++) {
							PollingArray<T>.TimedEntry entry = owner.entries.get(index);
							// An entry expires once its age reaches timeout, but it is only seen
							// at the next poll. With timeout 5000 and interval 1000, it leaves
							// between 5 and 6 seconds after it was added.
							if (now - entry.timestamp >= owner.timeout)
								poll.add(entry.value);
						}
					}
					// Removal runs after the scan, so entries is not changed while it is being
					// iterated.
					for (int i = 0; i < poll.size(); i++) {
						item = poll.get(i);
						result = owner.remove(item);

						// The listener hears only of items that were still present when removed.
						if (result && owner.listener != null)
							owner.listener.notice(item);
					}
					poll.clear();
				}
			}
			
		}
		
		private WeakReference<PollingArray<T>> owner;
		private long interval;
	}
	
	
	private ArrayList<TimedEntry> entries = new ArrayList<TimedEntry>();
	private long timeout;
	private long interval;
	private Event listener;
}
