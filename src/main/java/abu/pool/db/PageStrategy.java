/*
 * The base for database-specific paging: each subclass puts its paging SQL in sql, and its
 * fetchPage runs that SQL. fillEntries turns every row into a RowEntry keyed by column label.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

abstract class PageStrategy
{
	/**
	 * 查询指定页码的分页记录.
	 *
	 * @param pageIndex    页码(从0开始)
	 * @return             包含某页的指定的分页查询结果的 PagingEntry 集合
	 * @throws Exception   如果执行过程中出现了错误, 会抛出异常
	 */
	abstract List<PagingEntry> fetchPage(int pageIndex, DBConnection db) throws Exception;

	protected void fillEntries(ResultSet rs, List<PagingEntry> entries) throws SQLException
	{
		while (rs.next())
		{
			RowEntry pe = new RowEntry();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
			{
				// Keys come from column labels, so aliases in the query become keys; a repeated
				// label overwrites the earlier value in the same row.
				String fname = rs.getMetaData().getColumnLabel(i);
				Object fvalue = rs.getObject(i);
				pe.set(fname, fvalue);
			}
			entries.add(pe);
		}
	}

	protected String sql;
}
