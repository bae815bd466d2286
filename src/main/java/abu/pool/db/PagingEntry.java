/*
 * One record of a paged result, read and written by column name.
 */
package abu.pool.db;

import java.util.Collection;

/**
 * 分页查询结果中的一条记录
 */
public interface PagingEntry
{
	public Object get(String name);

	public void set(String name, Object value);

	public Collection<Object> getAll();
}
