/*
 * Statement parameter that also carries a direction; the two-argument constructor passes direction
 * 0, which makes it an input parameter.
 */
package abu.pool.db;

/**
 * 存储过程参数
 * DIRECTION: 0 输入, 1 输出
 */
public class DBCallParameter extends DBParameter
{
	public DBCallParameter(int type, Object param)
	{
		this(type, param, 0);
	}

	public DBCallParameter(int type, Object param, int direction)
	{
		super(type, param);
		this.DIRECTION = direction;
	}

	public int DIRECTION;
}
