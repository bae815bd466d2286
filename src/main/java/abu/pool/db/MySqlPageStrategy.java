/*
 * Pages through a query with MySQL LIMIT: the caller's query is wrapped as a derived table and cut
 * to one page per call.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class MySqlPageStrategy extends PageStrategy
{
	public MySqlPageStrategy(String querySql, DBPagingResult pagingResult)
	{
		paging = pagingResult;
		// The page size is written into the SQL text once, here; only the row offset is a bind
		// parameter.
		sql = new StringBuilder().append("SELECT * FROM (").append(querySql).append(")").append("_AAA").append(" LIMIT ?,").append(paging.getPageSize()).toString();
	}

	public List<PagingEntry> fetchPage(int pageIndex, DBConnection db) throws Exception
	{
		final List<PagingEntry> entries = new ArrayList<PagingEntry>();
		// The offset counts rows from zero; for example, page 2 with size 14 binds 28 and returns
		// rows 29 to 42.
		db.query(sql, new DBParameter[] { new DBParameter(1, pageIndex * paging.getPageSize()) }, new DBProcess()
		{
			public void process(ResultSet rs) throws SQLException
			{
				fillEntries(rs, entries);
			}
		});
		return entries;
	}

	private DBPagingResult paging;
}
