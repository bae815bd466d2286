package abu.pool.lock;

import java.util.HashMap;

/**
 * <p>Title: 锁</p>
 *
 */
public class Lock
{
	/**
	 * 获取应用锁
	 * @return Object
	 */
	public Object getAppLock()
	{
		return appLock;
	}

	/**
	 * 获得会话锁
	 * @param key Object
	 * @return Object
	 */
	public synchronized Object getSessionLock(Object key)
	{
		byte[] sessionLock = sessionLocks.get(key);
		if (sessionLock == null)
		{
			sessionLock = new byte[0];
			sessionLocks.put(key, sessionLock);
		}
		return (sessionLock);
	}

	/**
	 * 释放会话锁
	 * @param key Object
	 */
	public synchronized void releaseSessionLock(Object key)
	{
		// After release, the next call makes a new object, so holders of the old one no longer
		// exclude new callers.
		sessionLocks.remove(key);
	}

	// fields
	private byte[] appLock = new byte[0]; //应用锁

	private HashMap<Object, byte[]> sessionLocks = new HashMap<Object, byte[]>(); //会话锁
}
