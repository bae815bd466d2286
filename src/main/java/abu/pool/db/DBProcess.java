/*
 * Callback handed a query's ResultSet; the implementations shown here advance it with next()
 * themselves.
 */
package abu.pool.db;

import java.sql.ResultSet;

/**
 * 查询结果处理
 */
public interface DBProcess
{
	public void process(ResultSet rs) throws Exception;
}
