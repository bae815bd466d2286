package abu.pool;

import abu.pool.lock.Lock;

/**
 * 基础连接池单位
 */
public abstract class Connection
{
	/**
	 * 该连接是否来自于连接池
	 */
	private boolean fromPool = false;
	/**
	 * 该连接归属连接池的句柄
	 */
	private int poolHandler;
	
	/**
	 * True while the connection is open. Marked volatile so a change made by one thread is seen
	 * by others without locking.
	 */
	protected volatile boolean opened = false;
	
	
	public abstract int open() throws Exception;
	public abstract int close() throws Exception;
	public abstract boolean isClosed() throws Exception;
	
	
	/**
	 * 设置该连接是否来自于连接池
	 * @param isFromPool	True - 是
	 */
	public void setFromPool(boolean isFromPool)
	{
		this.fromPool = isFromPool;
	}
	/**
	 * 该连接是否来自于连接池
	 * @return True - 是
	 */
	public boolean isFromPool()
	{
		return fromPool;
	}
	
	/**
	 * 设置该连接归属连接池的句柄
	 * @param poolHandler
	 */
	public void setPoolHandler(int poolHandler)
	{
		this.poolHandler = poolHandler;
	}

	/**
	 * 获取该连接归属连接池的句柄
	 * @return poolHandler
	 */
	public int getPoolHandler()
	{
		return poolHandler;
	}
	
	/**
	 * Failures from close are ignored on purpose, so open always runs after a 20 ms pause.
	 */
	public int reOpen() throws Exception
	{
		try{
			this.close();
			Thread.sleep(20);
		}catch(Exception e){}
		return this.open();
	}
	
	/**
	 * One static instance shared by every Connection.
	 */
	public static Lock lock = new Lock();
}
