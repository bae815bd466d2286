/*
 * Supplies a pool whose items are DBConnection objects: the no-argument factory fills the base
 * pool's creation hook, and get narrows each pooled item to DBConnection.
 */
package abu.pool.db;

import abu.pool.Connection;
import abu.pool.Pool;

/**
 * <p>Title: jdbc连接池 </p>
 *
 */
public class DBPool extends Pool
{

	public DBPool()
	{
		super();
	}

	public DBPool(int poolSize)
	{
		super();
		this.poolSize = poolSize;
	}

	@Override
	public Connection createInstance()
	{
		return new DBConnection();
	}

	public Connection createInstance(String driver, String url, String user, String pass)
	{
		return new DBConnection(driver, url, user, pass);
	}

	/*
	 * (non-Javadoc)
	 * @see abu.pool.Pool#get()
	 */
	@Override
	public DBConnection get() throws Exception
	{
		// The cast relies on pooled items being DBConnection objects, as createInstance builds
		// them.
		return (DBConnection) super.get();
	}

}
