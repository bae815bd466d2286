/*
 * Callback that receives each output value of a stored procedure call by its index.
 */
package abu.pool.db;

/**
 * 存储过程输出参数处理
 */
public interface DBCallProcess
{
	public void process(int index, Object value) throws Exception;
}
