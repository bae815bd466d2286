package abu.pool;

import java.util.LinkedList;

/**
 * 基础连接池
 */
public abstract class Pool
{
	protected int poolSize = 10;
	protected int timeout = 10000;
	protected boolean available = true;
	
	private Connection[] connections;
	private LinkedList<Integer> idleIndexes = new LinkedList<>();
	
	/**
	 * 生成连接池
	 * @return int 成功
	 * @throws Exception
	 */
	public int createPool() throws Exception
	{
		if (connections != null) 
			clearPool();
		
		connections = new Connection[poolSize];
		
		// Drops handles left from an earlier array so none are handed out twice.
		if( idleIndexes.size() > 0 ) 
			idleIndexes.clear();
		
		for (int i = 0; i < poolSize; i++)
		{
			connections[i] = createInstance();
			connections[i].setFromPool(true);
			// The handle is the array index; free pushes it back to the idle list.
			connections[i].setPoolHandler(i);
			connections[i].open();
			idleIndexes.addLast( i );
		}
		return 0;
	}
	/**
	 * 清除连接池
	 * @return int 成功
	 * @throws Exception
	 */
	public int clearPool() throws Exception
	{
		for (int i = 0; i < connections.length; i ++)
		{
			Connection conn = connections[i];
			if (conn != null)
				conn.close();
		}
		connections = null;
		return 0;
	}
	
	/**
	 * 创建一个连接单位
	 * @return Connection
	 */
	public abstract Connection createInstance();
	
	/**
	 * 获取一个连接(等待)
	 * @return Connection
	 * @throws Exception 
	 */
	public Connection get() throws Exception
	{
		// When disabled, get returns a new instance that is not from the pool and not opened here;
		// free closes it instead.
		if (available)
		{
			Integer index;
			synchronized (idleIndexes)
			{
				// Created under the lock, so concurrent first calls make one pool.
				if( connections==null )
					createPool();

				// An interrupt is swallowed and the wait goes on. If the list is still empty
				// timeout ms after the call, get throws: 10000 ms gives 10 seconds. A waiter
				// woken while another took the freed handle waits again for the time left.
				long deadline = System.currentTimeMillis() + timeout;
				while (idleIndexes.isEmpty())
				{
					try
					{
						long left = deadline - System.currentTimeMillis();
						if (left <= 0)
							throw new Exception("Pool:get:等待"+(timeout/1000)+"秒后仍无可用连接,放弃等待");
						idleIndexes.wait(left);
					} 
					catch (InterruptedException e) {} 
					catch (Exception e){ throw e; }
				}
				// Handles are reused in first-in, first-out order.
				index = idleIndexes.removeFirst();
			}

			return connections[index];
		}
		else return this.createInstance();
	}
	
	/**
	 * 释放一个连接(通知)
	 * @param cn Connection
	 * @throws Exception 
	 */
	public void free(Connection cn) throws Exception
	{
		if (cn == null) return;
		if (cn.isFromPool())
		{
			synchronized (idleIndexes)
			{
				idleIndexes.addLast( cn.getPoolHandler() );
				idleIndexes.notifyAll();
			}
		}
		else cn.close();
	}
	

	public boolean isAvailable()
	{
		return available;
	}

	/**
	 * 该连接池是否启用
	 * 或是否使用连接池连接
	 * @param available True - 启用/使用
	 */
	public void setAvailable(boolean available)
	{
		this.available = available;
	}
}
