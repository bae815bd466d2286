/*
 * Holds one operation status code, starting at UNCHANGE, with the five constants as its named
 * values; setStatus stores any int as given.
 */
package abu.pool.db;

public class DBOperation
{
	public final static int UNCHANGE = 0;
	public final static int CREATE = 1;
	public final static int RETRIEVE = 2;
	public final static int UPDATE = 3;
	public final static int DELETE = 4;

	public void setStatus(int dbStatus)
	{
		status = dbStatus;
	}

	public int getStatus()
	{
		return status;
	}

	protected int status = UNCHANGE;
}
