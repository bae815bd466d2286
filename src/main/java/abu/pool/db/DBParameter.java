package abu.pool.db;

/**
 * 语句参数
 * TYPE: 1 Integer, 2 Long, 3 String, 4 java.sql.Timestamp, 5 java.sql.Date, 6 Float, 7 Double
 */
public class DBParameter
{
	public DBParameter(int type, Object param)
	{
		this.TYPE = type;
		this.PARAM = param;
	}

	public int TYPE;
	public Object PARAM;
}
