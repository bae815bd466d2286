/*
 * Listener notified with any arguments; notice returns nothing and declares no checked exceptions.
 */
package abu.pool.service;

public interface Event {
	public void notice(Object... args);
}
